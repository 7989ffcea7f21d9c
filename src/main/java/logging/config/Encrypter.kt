package logging.config

/** Marks the encryption that the log files are written with. */
interface Encrypter
