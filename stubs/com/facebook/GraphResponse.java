// Stand-in for Facebook's GraphResponse.
package com.facebook;

public class GraphResponse {
}
