/*
 * Stand-in for nguyenhoanglam's org.nguyenhoanglam.imagepicker.model.Config: the picker's options,
 * under the short field names the app writes (ChatClickListener): a, b, e colour strings, D and E
 * title strings, y, z, A switches, and J the request code the result comes back under. The picker
 * Intent carries the whole Config as its "ImagePickerConfig" extra.
 */
package org.nguyenhoanglam.imagepicker.model;

import java.io.Serializable;

public class Config implements Serializable {
    public String a;
    public String b;
    public String e;
    public String D;
    public String E;
    public boolean y;
    public boolean z;
    public boolean A;
    public int J;
}
