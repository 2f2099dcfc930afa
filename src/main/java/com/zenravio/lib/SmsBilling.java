/*
 * Plans premium SMS billing from MIDlet properties. init loads the access entries, the tariff list
 * and a saved balance. buildMessages turns an amount into messages, each {number, body, prompt},
 * and updateBalance adjusts and saves the balance after sending. The balance is a credit from
 * failed sends and is deducted from the next amount.
 */
package com.zenravio.lib;

import javax.microedition.midlet.MIDlet;

/**
 * 短信计费
 */
public final class SmsBilling {
	private int tariff[];
	/**
	 * smsCount holds that credit in price units, not a message count; it is saved with sentCount
	 * under "sms".
	 */
	private int paid, unitPrice, smsCount, sequence;
	int sentCount, limit;
	private static int prices[];
	private static String numbers[], templates[];
	private String prefix, suffix;
	private boolean uuidFlags[];
	private int entryCount;
	private MIDlet midlet;
	private String site, edition;
	/** 是否尚有免费短信可用 **/
	public static boolean freeSmsAvailable = true;

	public final void init(MIDlet midlet) {
		try {
			this.midlet=midlet;
			this.site = ServiceCall.getProperty(midlet, "site");
			this.edition = ServiceCall.getProperty(midlet, "edition");
			prefix = ServiceCall.getProperty(midlet, "prefix");
			suffix = ServiceCall.getProperty(midlet, "suffix");
			if (prefix == null) prefix = "";
			if (suffix == null) suffix = "";
			this.limit = Integer.parseInt(ServiceCall.getProperty(midlet, "limit"));
		
			// access
			String buffer[] = new String[64];
			int i;
			// Reads access_0, access_1 and so on up to the first missing key; the buffer caps this
			// at 64 entries.
			for (i = 0;; ++i) {
				String temp = ServiceCall.getProperty(midlet, "access_" + i);
				if (temp == null) break;
				buffer[i] = temp;
			}
			entryCount = i;
			prices = new int[entryCount];
			numbers = new String[entryCount];
			templates = new String[entryCount];
			uuidFlags = new boolean[entryCount];

			for (i = 0; i < entryCount; ++i) {
				// Each entry is number|template|price|flag, and a flag of "true" makes buildBody
				// append tag fields.
				String[] values = ServiceCall.split(buffer[i].trim(), "|");
				numbers[i] = values[0];
				templates[i] = values[1];
				prices[i] = Integer.parseInt(values[2]);
				uuidFlags[i] = values[3].equals("true");
			}

			// tariff
			String[] v = ServiceCall.split(ServiceCall.getProperty(midlet, "tariff").trim(), ",");
			this.tariff = new int[v.length];
			for (i = 0; i < tariff.length; ++i)
				this.tariff[i] = Integer.parseInt(v[i]);

			// sms balance
			int[] balance;
			if ((balance = ServiceCall.loadInts("sms")) != null) {
				this.smsCount = balance[0];
				this.sentCount = balance[1];
			}
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
	}

	public final int getTariff(final int tier) {
		// Tiers are 1-based, and out-of-range tiers fall back to the first: with tariff "2,4,6",
		// tier 3 gives 6, while tier 0 or 4 gives 2.
		return (tier > 0 && tier <= tariff.length) ? tariff[tier - 1] : tariff[0];
	}

	public final String[][] buildMessages(final int paid, final int sequence) {
		this.paid = paid;
		this.sequence = sequence;

		int creditedAmount = paid;
		if (smsCount > 0) {
			// A credit above the amount covers it entirely, giving one prompt-only message with a
			// null number and body.
			if (paid < smsCount)
				return new String[][] { { null, null, prefix + "本次信息费" + paid + "元，扣除之前缴费的金额，本次免费。" + suffix } };

			creditedAmount = paid - smsCount;
		}
		// Charged messages use entry 1's price, so at least two access entries are needed.
		unitPrice = SmsBilling.prices[1];
		// Example: paid 10, credit 4 and unit price 2 give 6 credited and 3 charged messages, or 4
		// messages while the free one is still available.
		int smsCount = creditedAmount / unitPrice;
		int totalSms = smsCount;
		if (SmsBilling.freeSmsAvailable) ++totalSms;

		String[][] msgs = new String[totalSms][];

		// build first sms
		String free = (SmsBilling.freeSmsAvailable) ? "1条免费短信和" : "";
		String prelude;
		if (this.smsCount > 0)
			prelude = prefix + "本次信息费原为" + paid + "元, " + "扣除之前缴费的金额，信息费共计" + (unitPrice * smsCount) + "元，需发送" + free + smsCount + "条收费短信，收费短信" + unitPrice + "元/条（不含通信费）。" + suffix;
		else
			prelude = prefix + "本次信息费共计" + (unitPrice * smsCount) + "元，需发送" + free + smsCount + "条收费短信，收费短信" + unitPrice + "元/条（不含通信费）。" + suffix;
		
		// The first message always goes to entry 0's number, with the free template or, once the
		// free message is gone, the charged one.
		if (SmsBilling.freeSmsAvailable) msgs[0] = new String[] { numbers[0], buildBody(0), prelude };
		else msgs[0] = new String[] { numbers[0], buildBody(1), prelude };

		// build remained sms
		for (int i = 1; i < totalSms; ++i) {
			if (freeSmsAvailable) {
				if (i == 1) msgs[i] = new String[] { numbers[1], buildBody(1), "\n您已发送1条免费短信,还需要发送" + (totalSms - i) + "条计费短信。" };
				else msgs[i] = new String[] { numbers[1], buildBody(1), "\n您已发送" + (i - 1) + "条计费短信,还需要发送" + (totalSms - i) + "条计费短信。" };
			} else msgs[i] = new String[] { numbers[1], buildBody(1), "\n您已发送" + (i) + "条计费短信,还需要发送" + (totalSms - i) + "条计费短信。" };
		}

		// tail space
		for (int i = 0; i < msgs.length; ++i) {
			String[] x = msgs[i];
			x[2] += "\n\u3000\n\u3000";
		}

		return msgs;
	}

	private String buildBody(int index) {
		String body = templates[index];
		if (uuidFlags[index]) {
			String separator = "98789";
			body += separator + midlet.getAppProperty("MIDlet-Version").substring(0, 1);
			body += separator + sequence;
			body += separator + site;
			body += separator + edition;
			body += separator + NETLib.getUUID(true);
		}
		return body;
	}

	public final void updateBalance(final boolean paySucceeded, final int smsCount) {
		if (smsCount <= 0) return;

		// 发送了一条免费短信, 就跳过这条短信
		int totalSms = smsCount;
		// The free message is counted once: after the first update it is left out of totalSms, and
		// later builds no longer offer it.
		if (SmsBilling.freeSmsAvailable) {
			SmsBilling.freeSmsAvailable = false;
			--totalSms;
		}

		if (paySucceeded) {
			if (this.smsCount > paid) {
				this.smsCount -= paid;
			} else {
				this.smsCount = 0;
				paid -= this.smsCount;
			}
			this.sentCount += paid;
		} else {
			// A failed send adds the charged messages' value to the credit: 3 messages including
			// the free one, at price 2, add 4.
			this.smsCount += totalSms * unitPrice;
		}

		ServiceCall.saveInts(new int[] { this.smsCount, this.sentCount }, "sms");
	}
}
