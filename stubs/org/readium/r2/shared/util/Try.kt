// Stand-in for Readium's org.readium.r2.shared.util.Try (not served by any registry here): a success value
// or a failure; lambda members are inline, as callers suspend or return inside them.
package org.readium.r2.shared.util

sealed class Try<out S, out F : Throwable> {

    companion object {
        fun <S> success(success: S): Try<S, Nothing> = Success(success)
        fun <F : Throwable> failure(failure: F): Try<Nothing, F> = Failure(failure)
    }

    class Success<out S>(val value: S) : Try<S, Nothing>() {
        override fun toString(): String = "Success($value)"
    }

    class Failure<out F : Throwable>(val exception: F) : Try<Nothing, F>() {
        override fun toString(): String = "Failure($exception)"
    }

    val isSuccess: Boolean get() = this is Success
    val isFailure: Boolean get() = this is Failure

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw exception
    }

    fun getOrNull(): S? = (this as? Success)?.value

    fun exceptionOrNull(): F? = (this as? Failure)?.exception

    inline fun <R> map(transform: (value: S) -> R): Try<R, F> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> this
    }

    inline fun <R> flatMap(transform: (value: S) -> Try<R, @UnsafeVariance F>): Try<R, F> = when (this) {
        is Success -> transform(value)
        is Failure -> this
    }

    inline fun <FR : Throwable> mapFailure(transform: (exception: F) -> FR): Try<S, FR> = when (this) {
        is Success -> this
        is Failure -> Failure(transform(exception))
    }

    inline fun onSuccess(action: (value: S) -> Unit): Try<S, F> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (exception: F) -> Unit): Try<S, F> {
        if (this is Failure) action(exception)
        return this
    }

    inline fun getOrElse(onFailure: (exception: F) -> @UnsafeVariance S): S = when (this) {
        is Success -> value
        is Failure -> onFailure(exception)
    }
}
