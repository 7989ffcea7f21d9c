package sync

import app.apm.record.DepositRecord

/**
 * One event on its way to the store: the record is made lazily by the supplier, on the sync
 * worker; isSyncEnabled asks for a send right after it is stored.
 */
class ApmSyncDataWrapper {
    private var supplier: (() -> DepositRecord?)? = null

    var isSyncEnabled: Boolean = false

    fun setRecordSupplier(supplier: () -> DepositRecord?) {
        this.supplier = supplier
    }

    fun createRecord(): DepositRecord? = supplier?.invoke()
}
