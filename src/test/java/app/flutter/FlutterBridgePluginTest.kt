/*
 * Runs SQL through the flutter bridge channel of a fully set-up MainActivity. Each call repeats
 * its method name inside the arguments, together with the statement and the values bound to it.
 * Replies are checked as kind-and-value strings, as row maps, and as the per-operation results and
 * errors of a batch.
 */
package app.flutter

import com.prinevo.assitantx.supplier.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.Dart

@RunWith(RobolectricTestRunner::class)
class FlutterBridgePluginTest {
    private val channel = "com.prinevo.plugins/flutter_bridge"
    private val dart = RuntimeEnvironment.getApplication().let { app ->
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
            .setup().get().flutterEngine!!.let { Dart(it) }
    }

    /**
     * The arguments travel as a list that is bound in order to the ? placeholders.
     */
    private fun sql(method: String, sql: String, vararg args: Any?) = mapOf("method" to method, "sql" to sql, "arguments" to args.toList())

    private fun call(method: String, sql: String, vararg args: Any?) = dart.invoke(channel, method, sql(method, sql, *args))

    @Test
    fun statementsRunWithArgumentsAndQueryAnswersRows() {
        assertEquals("success null", call("execute", "CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT, price REAL)").toString())
        assertEquals("success 1", call("insert", "INSERT INTO item (name, price) VALUES (?, ?)", "tea", 2.5).toString())
        // The quote and the DROP are bound as data, so the name is stored exactly as written and
        // the table survives; insert answers the new row id.
        assertEquals("success 2", call("insert", "INSERT INTO item (name, price) VALUES (?, ?)", "rice'; DROP TABLE item; --", null).toString())
        // update answers the number of changed rows.
        assertEquals("success 1", call("update", "UPDATE item SET price = ? WHERE id = ?", 3.5, 2).toString())
        // Only row 2, now priced 3.5, is above 2.6, while tea stays at 2.5.
        assertEquals(listOf(mapOf("id" to 2, "name" to "rice'; DROP TABLE item; --", "price" to 3.5)),
            call("query", "SELECT id, name, price FROM item WHERE price > ?", 2.6).value)
        assertEquals("notImplemented", dart.invoke(channel, "open").kind)
    }

    @Test
    fun batchCollectsResultsAndErrorsInOrder() {
        val operations = listOf(
            sql("execute", "CREATE TABLE t (v TEXT NOT NULL)"),
            sql("insert", "INSERT INTO t VALUES (?)", "a"),
            sql("insert", "INSERT INTO t VALUES (?)", null),
            sql("insert", "INSERT INTO t VALUES (?)", "b") + ("optional" to true),
            sql("insert", "INSERT INTO nothing VALUES (1)") + ("optional" to true),
            sql("query", "SELECT v FROM t ORDER BY v"),
            sql("drop", "DROP TABLE t"))
        // The results hold only the create, the first insert and the query. Neither optional
        // insert adds an entry to either list, yet "b" is stored. The errors hold the null insert,
        // which breaks NOT NULL, and the drop operation, each with its sql and arguments.
        val reply = dart.invoke(channel, "batch", mapOf("operations" to operations)).value as Map<*, *>
        assertEquals(listOf(mapOf("result" to null), mapOf("result" to 1), mapOf("result" to listOf(mapOf("v" to "a"), mapOf("v" to "b")))),
            reply["results"])
        val errors = (reply["errors"] as List<*>).map { (it as Map<*, *>)["error"] as Map<*, *> }
        assertEquals(listOf("sqlite_error", "sqlite_error"), errors.map { it["code"] })
        assertEquals(listOf("INSERT INTO t VALUES (?)", "DROP TABLE t"), errors.map { (it["data"] as Map<*, *>)["sql"] })
        assertEquals(listOf(null), (errors[0]["data"] as Map<*, *>)["arguments"])
    }

    @Test
    fun batchWithoutOperationsOrMethodAnswersAnError() {
        // A missing operations list fails the whole call. An operation without a method is instead
        // reported inside the batch reply.
        assertEquals("error sqlite_error: No operations in batch", dart.invoke(channel, "batch", emptyMap<String, Any>()).toString())
        val reply = dart.invoke(channel, "batch", mapOf("operations" to listOf(mapOf("sql" to "SELECT 1")))).value as Map<*, *>
        assertEquals(listOf("sqlite_error"), (reply["errors"] as List<*>).map { ((it as Map<*, *>)["error"] as Map<*, *>)["code"] })
    }

    @Test
    fun badSqlAnswersAnError() {
        val reply = call("query", "SELEC * FROM nowhere")
        assertEquals("error", reply.kind)
        assertEquals("sqlite_error", reply.code)
        // The SQLite message is carried in the error message.
        assert(reply.message!!.contains("syntax error")) { reply.message!! }
    }
}
