// Stand-in for the UnauthorizedException of the app's patched Volley: the network stack's "not
// authorised" failure, which Volley wraps into a VolleyError without a response.
package com.android.volley.toolbox;

import java.io.IOException;

public class UnauthorizedException extends IOException {
}
