/*
 * Hands its byte array to zzc.zzc_2 and overrides b() to return the bytes from zzc.zza.a.
 */
package com.google.android.gms.common;

final class zzc$zzco$2 extends zzc.zzc_2 {
    zzc$zzco$2(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return zzc.zza.a("");
    }
}
