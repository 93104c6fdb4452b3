/*
 * Passes its bytes to zzc.zzc_2 and answers b() with zzc.zza.a's result.
 */
package com.google.android.gms.common;

final class zzc$zzca$1 extends zzc.zzc_2 {
    zzc$zzca$1(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return zzc.zza.a("");
    }
}
