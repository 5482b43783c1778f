package app.data.result

/** The data of a Success, else [fallback]. */
fun <T> Result<T>.successOr(fallback: T): T = (this as? Result.Success<T>)?.data ?: fallback
