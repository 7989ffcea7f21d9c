/*
 * Maps each app kind to a text key and an integer code, with a lookup from either value back to
 * its constant; both lookups scan values() in declaration order and return the first match or
 * null.
 */
package com.prinevo.adkx.enums

enum class AppTypeEnum(var desc: String, var type: Int) {
    ASSISTANT("assistant", 10),
    KNIGHT("knight", 11),
    STORE("store", 12), //门店
    PICKING("picking", 13),
    RECEIVING("receiving", 14),
    LAUNCHER("launcher", 15),
    RECEIVING_PDA("receiving_pda", 16),
    PACKING_PDA("packing_pda", 17),
    UNIVERSITY("university", 18),
    PICKING_PDA("picking_pda", 19),
    EMS_ADMIN("ems_admin", 20),
    /**
     * Codes jump from 20 to 22, so getEnum(21) returns null.
     */
    INVENTORY("inventory", 22),
    WAREHOUSE("warehouse", 23),
    RANDE("rande", 24),
    ;

    companion object {
        /**
         * For example, getEnum(16) returns RECEIVING_PDA, and any code not listed returns null.
         */
        fun getEnum(type: Int): AppTypeEnum? {
            for (routerEnum in values()) {
                if (routerEnum.type == type) {
                    return routerEnum
                }
            }
            return null
        }

        /**
         * The match is exact string equality, so "Store" returns null while "store" returns STORE.
         */
        fun getEnum(desc: String): AppTypeEnum? {
            for (routerEnum in values()) {
                if (routerEnum.desc == desc) {
                    return routerEnum
                }
            }
            return null
        }
    }
}
