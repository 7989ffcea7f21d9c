/*
 * Three states, NONE, CREATE and DESTROY, with no behaviour of their own.
 */
package com.prinevo.websocket.service

enum class PuPuPersistentConnServiceStatusType {
    NONE, CREATE, DESTROY
}
