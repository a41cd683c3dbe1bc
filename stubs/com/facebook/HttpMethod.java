// Stand-in for the Graph API HTTP method enum.
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
