/*
 * Lists one digest string per signing certificate of a package, each made by Md5Utils.md5Hex from
 * the certificate's encoded bytes. It uses the signing API on Android P and later and the older
 * signatures field before that.
 */
package cn.almenex.common.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.SigningInfo
import android.os.Build

object SignatureUtils {

    fun getSignatureHashes(context: Context, packageName: String): List<String> {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val packageInfo: PackageInfo = context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNING_CERTIFICATES
                )
                val signingInfo: SigningInfo = packageInfo.signingInfo
                // With several signers, the current signer set is hashed; with one signer,
                // signingCertificateHistory is hashed instead, which includes older rotated
                // certificates, so the list can hold more than one entry.
                if (signingInfo.hasMultipleSigners()) {
                    signingInfo.apkContentsSigners.map { signature ->
                        val cert = signature.toByteArray()
                        Md5Utils.md5Hex(cert)
                    }
                } else {
                    // 遍历证书历史中的所有签名
                    signingInfo.signingCertificateHistory.map { signature ->
                        val cert = signature.toByteArray()
                        Md5Utils.md5Hex(cert)
                    }
                }
            } else {
                val packageInfo = context.packageManager.getPackageInfo(
                    packageName,
                    PackageManager.GET_SIGNATURES
                )
                @Suppress("DEPRECATION")
                packageInfo.signatures.map { signature ->
                    val cert = signature.toByteArray()
                    Md5Utils.md5Hex(cert)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as an unknown package name, yields an empty list rather than an
            // exception.
            emptyList()
        }
    }
}
