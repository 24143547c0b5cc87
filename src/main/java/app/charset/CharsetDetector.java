package app.charset;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

public class CharsetDetector {
	public boolean found = false;
	public String charset = null;

	/**
	 * Feeds the file in 1024-byte chunks from its first non-ASCII chunk on and stops early once the
	 * detector reports it is done; a file with no such chunk is ASCII. The result is also kept in
	 * the public found and charset fields.
	 */
	public final String detect(File sourceFile, nsDetector det) throws IOException {
		// 比較程式重頭戲的地方

		// 是至nsDetector內部去設定提領出訊息 / 內部交換訊息的類別物件

		det.Init(new nsICharsetDetectionObserver() {
			@Override
			public void Notify(String charset) {
				CharsetDetector.this.charset = charset;
				CharsetDetector.this.found = true;
			}
		});

		BufferedInputStream buffin = new BufferedInputStream(
				new FileInputStream(sourceFile));
		byte[] bbuf = new byte[1024];

		boolean done = false;
		boolean isAscii = true;
		int len = 0;

		// The file stays ASCII only while every chunk so far is ASCII.
		while ((len = buffin.read(bbuf, 0, 1024)) != -1) {
			// 檢測是否為 ASCII
			isAscii = isAscii && det.isAscii(bbuf, len);

			if (isAscii) {
				continue;
			}

			// 開始進行 編碼測試資訊 分析
			done = det.DoIt(bbuf, len, false);

			if (done) {
				break;
			}
		}

		buffin.close();

		// 關閉偵測資訊
		det.DataEnd();

		// 告訴使用者說，測出來的編碼是什麼 [依照訊息機制]
		if (isAscii) {
			charset = "ASCII";
			found = true;
		}

		// With no confirmed result, the probable charsets are joined with commas, for example
		// "UTF-8,GBK". With no candidates at all, GBK is returned as the fallback.
		if (!found) {
			// 若測量不出來，部分編碼語系會應當參數認定，則自行去判斷
			// GBK就是簡體中文的編碼！
			String prob[] = det.getProbableCharsets();

			for (int i = 0; i < prob.length; i++) {
				if (i == 0) {
					charset = prob[i];
				} else {
					charset += "," + prob[i];
				}
			}

			if (prob.length > 0) {
				return charset;
			} else {
				// 沒有發現任何資訊，還是給他一組編碼吧！
				return "GBK";
			}
		}

		return charset;
	}

}
