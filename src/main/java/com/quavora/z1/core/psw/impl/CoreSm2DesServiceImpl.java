/*
 * Decrypts SM2 ciphertext from the browser with the configured private key, and returns the input
 * unchanged when no key is set or the text is blank. Each call rebuilds the sm2p256v1 domain and a
 * C1C3C2 engine, so the key is the service's only state.
 */
package com.quavora.z1.core.psw.impl;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.encoders.Hex;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * SM2解密：浏览器用公钥 security.sm2.publickey 加密（C1C3C2，十六进制，C1不带04前缀），这里用私钥 security.sm2.privatekey 解密。
 * 未配置私钥时文本未加密，原样返回。
 */
@Service
public class CoreSm2DesServiceImpl {
	@Value("${security.sm2.privatekey:}")
	private String privateKey;

	public String decode(String cipherText) throws Exception {
		if (StringUtils.isBlank(privateKey) || StringUtils.isBlank(cipherText)) {
			return cipherText;
		}
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
		SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
		// The configured key is parsed as a hexadecimal integer.
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(privateKey, 16), domain));
		// The 04 prefix marks C1 as an uncompressed point, which the engine expects and the client
		// leaves off. A malformed hex string or altered ciphertext throws.
		byte[] data = Hex.decode("04" + cipherText);
		return new String(engine.processBlock(data, 0, data.length), StandardCharsets.UTF_8);
	}
}
