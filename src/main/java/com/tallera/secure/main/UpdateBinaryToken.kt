package com.tallera.secure.main

import com.tallera.common.dataAccess.DataAccess

/**
 * Accepts the binary token for the host and sends it once for each customer number,
 * using the first account found with that customer number.
 *
 * @param binaryToken the binary token to send
 */
fun updateBinaryToken(binaryToken: String)
{
    val accounts = DataAccess.Config().accounts

    //Need to group by customer number since multiple accounts will have the same customer number :)
    accounts.groupBy {
        // groupBy keeps the order of first appearance, so each group is non-empty and first() is
        // the earliest account with that number.
        it.customerNumber
    }.forEach { (_, accountList) ->
        //get the first one :)
        val account = accountList.first()

        val updateBinaryTokenMap = UpdateBinaryTokenReleaseMap(account, binaryToken)

        updateBinaryTokenMap.goToRelease()
    }
}
