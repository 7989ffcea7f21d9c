/*
 * Has no members of its own; APMV2DepositRecord_Table reads inherited b_2 accessors.
 */
package com.prinevo.apm.core.depository.bean;

import com.prinevo.apm.k.a.b_2;

public class APMV2DepositRecord extends b_2 {
}
