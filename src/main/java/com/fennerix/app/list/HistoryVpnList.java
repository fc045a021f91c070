/*
 * One entry of the connection-history reply, listed under server_data in HistoryRP. No code reads
 * an entry's fields, so none are declared.
 */
package com.fennerix.app.list;

import java.io.Serializable;

public class HistoryVpnList implements Serializable {
}
