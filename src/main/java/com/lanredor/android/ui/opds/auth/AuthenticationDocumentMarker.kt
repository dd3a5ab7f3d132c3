/*
 * Declares an empty class, AuthenticationDocumentMarker, with no members.
 */
package com.lanredor.android.ui.opds.auth

public class AuthenticationDocumentMarker
