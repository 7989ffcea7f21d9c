/*
 * Declares no members; every accessor APMDepositRecord_Table calls comes from b_2.
 */
package com.prinevo.apm.core.depository.bean;

import com.prinevo.apm.k.a.b_2;

public class APMDepositRecord extends b_2 {
}
