/*
 * Collects DER-encoded certificates into a fixed-size slot array and then validates them as one
 * chain. Init must run first to allocate the slots. AddDER fills the slots in order. Evaluate
 * parses each filled slot, checks its validity period against the current time, and asks each X509
 * trust manager from the default factory to accept the chain. Checked failures are printed and
 * reported as false.
 */
package jb.Aska;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class X509Bridge {
	
	/**
	 * Count of filled slots, which is also the index where the next AddDER writes.
	 */
	private int m_derIdx;
	private int m_derNum;
	private DerData [] m_ders;
	
	public X509Bridge()
	{
		
	}
	
	/**
	 * Allocation happens only once: a later call keeps the existing array and ignores num, but
	 * resets the index so earlier entries get overwritten.
	 */
	public Boolean Init(int num) {
		m_derIdx = 0;
		if (m_ders != null) {
			return true;
		}
		
		m_ders = new DerData [num];
		m_derNum = num;
		
		int i;
		for (i=0; i<num; i++) {
			m_ders[i] = new DerData();
		}
		
		return (m_ders != null);
	}
	
	/**
	 * Keeps the caller's array reference, so the bytes must stay unchanged until Evaluate. Returns
	 * false before Init or when every slot is full, as on a fourth add after Init(3).
	 */
	public Boolean AddDER(byte [] der, int len) {
		DerData data;
		
		if (m_ders == null) {
			return false;
		}
		
		if (m_derIdx == m_derNum) {
			return false;
		}
		
		data = m_ders[m_derIdx++];
		
		data.m_len = len;
		data.m_buf = der;
		
		return true;
	}
	
	public Boolean Evaluate() {
		if (m_ders == null) {
			return false;
		}
		
		CertificateFactory cf;
		
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (CertificateException e) {
			e.printStackTrace();
			return false;
		}
		
		X509Certificate [] ca;
		DerData data;
		
		// Sized by the added count rather than the capacity, so unused slots are left out.
		ca = new X509Certificate[m_derIdx];
		
		InputStream is;
		int i;
		for (i=0; i<m_derIdx; i++) {
			data = m_ders[i];
			is = new ByteArrayInputStream(data.m_buf, 0, data.m_len);
			try {
				ca[i] = (X509Certificate)cf.generateCertificate(is);
			} catch (CertificateException e) {
				e.printStackTrace();
				return false;
			}
			
			try {
				ca[i].checkValidity();
			} catch (CertificateExpiredException e) {
				e.printStackTrace();
				return false;
			} catch (CertificateNotYetValidException e) {
				e.printStackTrace();
				return false;
			}
		}
		
		// Check the chain against the platform's default trust store
		TrustManagerFactory tmf;
		try {
			tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			// A null KeyStore makes the factory use the platform's default trusted certificates.
			tmf.init((KeyStore)null);
		} catch (KeyStoreException e) {
			e.printStackTrace();
			return false;
		}
		
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				X509TrustManager xtm = (X509TrustManager)tm;
				try {
					// The first added certificate is taken as the leaf, followed by the others in
					// the order they were added.
					xtm.checkServerTrusted(ca, "RSA");
				} catch (CertificateException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * One added certificate, where only the first m_len bytes of m_buf are parsed.
	 */
	static class DerData {
		public byte [] m_buf;
		public int		m_len;
	}
	
}
