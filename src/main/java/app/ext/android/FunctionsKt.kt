/*
 * Function composition: chainAfter and andThen run the receiver first and then the argument, while
 * compose runs the argument first.
 */
package app.ext.android

infix fun <P1, IP, R> ((P1) -> IP).chainAfter(f: (IP) -> R): (P1) -> R = { p1: P1 -> f(this(p1)) }

inline infix fun <P1, IP, R> Function1<P1, IP>.andThen(noinline f: Function1<IP, R>) = chainAfter(f)

inline infix fun <IP, R, P1> Function1<IP, R>.compose(crossinline f: Function1<P1, IP>): Function1<P1, R> = { p1: P1 -> this(f(p1)) }
