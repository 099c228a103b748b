// Stand-in for the dev.fenlario session: the visits of one navigator.
package dev.fenlario.core.turbo.session

import dev.fenlario.core.turbo.visit.Visit

class Session {
    var currentVisit: Visit? = null
}
