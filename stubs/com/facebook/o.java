// Stand-in (see FacebookSdk): the SDK's entry point under the short name the app's code uses.
package com.facebook;

public class o extends FacebookSdk {
}
