/*
 * Renders one introduction page: an SVG illustration and a description text, both found by
 * resource name at runtime. newInstance stores the two names in the arguments bundle.
 * onViewCreated reads them back to look up the raw SVG file and the string.
 */
package com.lanredor.android.ui.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.caverock.androidsvg.SVG
import com.lanredor.android.binding.FragmentIntroductionItemBinding
import timber.log.Timber

/**
 * Fragment with an illustration and text, inflated in a [TabPagerAdapter].
 */
class IntroductionItemFragment : Fragment() {
    private lateinit var binding: FragmentIntroductionItemBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentIntroductionItemBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments the page stays empty, with no image and no description set.
        val arguments = this.arguments ?: return
        val ctx = requireContext()

        // getIdentifier returns 0 for an unknown raw name; the resulting load error, like a
        // malformed SVG, is logged and the image is left blank.
        try {
            val svg = SVG.getFromResource(
                ctx,
                resources.getIdentifier(
                    arguments.getString(IMAGE_RESOURCE_KEY),
                    "raw",
                    ctx.packageName
                )
            )
            binding.image.setSVG(svg)
        } catch (e: Exception) {
            Timber.e(e)
        }

        // The string name is the stored prefix plus ".description", so "welcome" gives
        // "welcome.description". This lookup is outside the try, so an unknown name makes
        // getString throw.
        binding.description.text = getString(
            resources.getIdentifier(
                arguments.getString(DESCRIPTION_KEY) + ".description",
                "string",
                requireContext().packageName
            )
        )
    }

    companion object {
        private const val IMAGE_RESOURCE_KEY = "image_resource"
        private const val DESCRIPTION_KEY = "description"

        fun newInstance(imageResource: String, description: String): IntroductionItemFragment {
            return IntroductionItemFragment().apply {
                val bundle = Bundle()
                bundle.putString(IMAGE_RESOURCE_KEY, imageResource)
                bundle.putString(DESCRIPTION_KEY, description)
                arguments = bundle
            }
        }
    }
}
