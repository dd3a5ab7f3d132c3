// Stand-in for Readium's org.readium.r2.shared.drm.DRM (not served by any registry here): names the
// DRM scheme of a publication.
package org.readium.r2.shared.drm

class DRM(val brand: Brand) {
    @Suppress("EnumEntryName")
    enum class Brand(val rawValue: String) { lcp("lcp") }
}
