// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

/** Events for loads that fill several ads at once; the stand-in fills one and sends none. */
public interface ATAdMultipleLoadedListener {
}
