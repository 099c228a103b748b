/*
 * Implements both host callback interfaces by appending one line per call to log, so a test can
 * compare the exact order of what an adapter reported. Failures keep the error's code and message.
 */
package app.gam

import io.bidmachine.ads.networks.gam.C_2
import io.bidmachine.ads.networks.gam.J_2
import io.bidmachine.ads.networks.gam.O_2
import pa.a_2

/** Writes down what an adapter tells its host. */
class Recorder : O_2, J_2 {
    val log = mutableListOf<String>()

    override fun c(ad: C_2) { log += "loaded" }
    override fun a(ad: C_2, error: a_2) { log += "load failed ${error.code} ${error.message}" }
    override fun e0() { log += "shown" }
    override fun onAdClicked() { log += "clicked" }
    override fun d() { log += "completed" }
    override fun onAdClosed() { log += "closed" }
    override fun a(error: a_2) { log += "show failed ${error.code} ${error.message}" }
}
