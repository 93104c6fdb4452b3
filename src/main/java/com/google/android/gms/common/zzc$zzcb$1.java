/*
 * Passes its bytes to the zzc.zzc_2 superclass and overrides b() using zzc.zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzcb$1 extends zzc.zzc_2 {
    zzc$zzcb$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return zzc.zza.a("");
    }
}
