/*
 * Final subclass of zzc.zzc_2 that passes its constructor bytes upward and overrides b() with
 * zzc.zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzce$2 extends zzc.zzc_2 {
    zzc$zzce$2(byte[] firstBytes) {
        super(firstBytes);
    }

    @Override
    protected byte[] b() {
        return zzc.zza.a("");
    }
}
