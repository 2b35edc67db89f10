/*
 * The three states a Resource reports: done, failed, or still running.
 */
package utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
