// Stand-in for the app's API server: starts it on the port given as the first argument (default: a
// free port), prints its URL and serves until the process is stopped.
package apistub

import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 0
    val server = ApiServer().start(port)
    println(server.url)
    System.out.flush()
    CountDownLatch(1).await()
}
