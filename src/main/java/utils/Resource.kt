/*
 * Pairs a Status with optional data so one observed value can report loading, success or failure.
 * Each factory fixes the status and leaves data null unless given.
 */
package utils

data class Resource<T>(
    val status: Status,
    val data: T?
) {
    companion object {
        fun <T> success(data: T? = null): Resource<T> {
            return Resource(
                Status.SUCCESS,
                data
            )
        }

        fun <T> error(data: T? = null): Resource<T> {
            return Resource(
                Status.ERROR,
                data
            )
        }

        fun <T> loading(data: T? = null): Resource<T> {
            return Resource(
                Status.LOADING,
                data
            )
        }
    }

    /**
     * Produces the same "Resource(status=..., data=...)" form as a generated data-class string.
     */
    override fun toString(): String {
        return StringBuilder("Resource(status=")
            .append(status)
            .append(", data=")
            .append(data)
            .append(")")
            .toString()
    }

}
