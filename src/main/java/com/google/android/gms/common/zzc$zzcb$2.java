/*
 * Passes its bytes to zzc.zzc_2 unchanged and overrides b() with zzc.zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzcb$2 extends zzc.zzc_2 {
    zzc$zzcb$2(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return zzc.zza.a("");
    }
}
