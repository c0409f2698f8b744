/* Stand-in for AgentWeb's DefaultWebClient (see AgentWeb): only the setting the callers name. */
package com.just.agentweb;

public class DefaultWebClient {
    /** How links to other apps open; this stand-in opens none. */
    public enum OpenOtherPageWays { ASK }
}
