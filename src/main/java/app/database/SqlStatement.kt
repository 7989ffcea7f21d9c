package app.database

/** One SQL statement and the values bound to its `?` parameters. */
class SqlStatement(val sql: String, val arguments: List<Any?>?)
