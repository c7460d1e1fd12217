// Stand-in for the User Messaging Platform (not served by the registries here): no network, no form content.
package com.google.android.ump;

public class FormError {
}
