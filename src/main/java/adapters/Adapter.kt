/*
 * Declares no members, so any class can implement it as a marker.
 */
package adapters

interface Adapter
