/*
 * Process-wide flag both database actions raise while rewriting data.
 */
package app.wallpaper.db

object DatabaseStatus {
    var isDatabaseInitializing = false
}
