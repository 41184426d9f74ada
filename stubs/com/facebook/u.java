// Stand-in for Facebook's GraphResponse (short name).
package com.facebook;

public class u {
}
