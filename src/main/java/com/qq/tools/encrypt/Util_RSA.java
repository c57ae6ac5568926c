/*
 * Opens payloads sent as a hybrid envelope: a JSON object whose secretKey holds an RSA-encrypted
 * AES key, whose data holds the AES ciphertext and whose sign is an MD5withRSA signature over the
 * encrypted key bytes. decrypt checks that signature with the embedded public key, recovers the
 * AES key with the private key, then decrypts data. The other public methods are the Base64,
 * signing, verification and RSA primitives it is built from, plus public-key encryption. Keys are
 * passed as Base64 text, X.509-encoded for public keys and PKCS#8-encoded for private keys.
 */
package com.qq.tools.encrypt;

import android.util.Base64;

import com.qq.tools.Util_Loggers;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Util_RSA {

    //RSA签名算法名称
    private static final String SIGNATURE_ALGORITHM = "MD5withRSA";

    //RSA非对称加密密钥算法
    private static final String KEY_ALGORITHM = "RSA";

    //签名钥
    private final static String PRIVATE_KEY = "YOUR_PRIVATE_KEY";


    //验签钥
    private final static String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCPUuxLeKw7I6W87+2/nhEflIai6k/G58e/TObB+txNIyUaNMTRpGmcp2PkLOA4b3ytRc6lVv5V+hDsVOPmxnSaUMPoYbhb+91ROSfWXOpT/mr" +
                    "/YgX587yg914CNDhWtj2b/0YxOq3Y7H5Q34m3xWSzgnS5nze8eYAKWNkpo2UdwIDAQAB";


    /**
     * secretKey, data and sign must all be present, or JSONObject throws. The signature is checked
     * before the private key is used, so an envelope with a bad signature raises SecurityException
     * and is never decrypted. The plaintext string is built with the platform default charset.
     */
    public static String decrypt(String encriptData) throws Exception {

        JSONObject jsonObject = new JSONObject(encriptData);


        String secretKey = jsonObject.getString("secretKey");
        String data = jsonObject.getString("data");
        String sign = jsonObject.getString("sign");

        //验证签名
        boolean verify = verify(decryptBASE64(secretKey), PUBLIC_KEY, sign);
        if (!verify) {
            Util_Loggers.LogE("Signature error");
            throw new SecurityException("Signature error");
        }
        //得到aes密钥
        byte[] AessecretKey = decryptByPrivateKey(secretKey, PRIVATE_KEY);

        //用aes密钥解密密文
        SecretKeySpec key = new SecretKeySpec(AessecretKey, 0, AessecretKey.length, "AES");
        // "AES" with no mode or padding takes the provider's default transformation, so the sender
        // must encrypt with that same transformation.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(decryptBASE64(data));
        return new String(result);
    }

    /**
     * 随机生产AES key
     *
     * @return SecretKey
     * @throws NoSuchAlgorithmException 算法不存在
     */
    private static SecretKey generatorSecretKey() throws NoSuchAlgorithmException {
        // Produces a 128-bit AES key from the default secure random source.
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        return generator.generateKey();
    }

    /**
     * BASE64解密
     */
    public static byte[] decryptBASE64(String data) {
        // Line breaks in the input, such as those encryptBASE64 inserts, do not stop decoding.
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * BASE64加密
     *
     * @param data bytes
     * @return str
     */
    public static String encryptBASE64(byte[] data) {
        // DEFAULT wraps the output in lines of 76 characters and ends it with a newline.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * 用私钥对信息生成数字签名
     *
     * @param data       待签名数据
     * @param privateKey 私钥(BASE64编码)
     */
    public static String sign(byte[] data, String privateKey) throws Exception {
        // privateKey must be Base64 text of a PKCS#8 RSA key; the returned signature is Base64
        // with DEFAULT line wrapping.
        byte[] keyBytes = decryptBASE64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateK);
        signature.update(data);
        return Util_RSA.encryptBASE64(signature.sign());
    }

    /**
     * 校验数字签名
     *
     * @param data      已签名数据
     * @param publicKey 公钥(BASE64编码)
     * @param sign      数字签名
     */
    public static boolean verify(byte[] data, String publicKey, String sign)
            throws Exception {
        // Returns false when the signature does not match data; a malformed key or signature
        // throws instead.
        byte[] keyBytes = decryptBASE64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicK);
        signature.update(data);
        return signature.verify(decryptBASE64(sign));
    }

    /**
     * 解密
     * 用私钥解密
     *
     * @param data       已加密数据
     * @param privateKey 私钥(BASE64编码)
     */
    public static byte[] decryptByPrivateKey(byte[] data, String privateKey)
            throws Exception {
        byte[] keyBytes = decryptBASE64(privateKey);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        //获取私钥
        PrivateKey privateK = keyFactory.generatePrivate(pkcs8KeySpec);
        // Uses PKCS#1 v1.5 padding; data must be exactly one RSA block, as produced by encryption
        // with the matching public key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        return cipher.doFinal(data);
    }

    public static byte[] decryptByPrivateKey(String data, String privateKey)
            throws Exception {
        // Base64-decodes the text first; decrypt calls this overload with the secretKey field.
        return decryptByPrivateKey(decryptBASE64(data), privateKey);
    }

    /**
     * 用公钥加密
     *
     * @param data      源数据
     * @param publicKey 公钥(BASE64编码)
     * @return byte
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
        byte[] keyBytes = decryptBASE64(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        // 对数据加密
        Cipher cipher = Cipher.getInstance(keyFactory.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, publicK);
        return cipher.doFinal(data);
    }


}
