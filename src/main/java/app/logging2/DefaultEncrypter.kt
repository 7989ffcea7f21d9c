/*
 * Uses the Encrypter interface as is, adding nothing of its own.
 */
package app.logging2

import logging.config.Encrypter

class DefaultEncrypter : Encrypter
