/*
 * Four states a resource can report: SUCCESS, ERROR, LOADING and COMPLETE.
 */
package app.resource

enum class Status {
    SUCCESS,
    ERROR,
    LOADING,
    COMPLETE
}
