// Stand-in for the brilano mediation SDK (com.brilano.sdk): not served; plain replacement that lets the project's code run.
package com.brilano.sdk.core.api;

/** Per ad source load events; the stand-in has a single source and sends none. */
public interface ATAdSourceStatusListener {
}
