/*
 * Maps member names from a comma list to their list positions, storing trimmed-name hashes sorted
 * with their positions so indexOf can binary-search a key's hash; a missing key throws
 * SolverException with code 4.
 */
package unnamed;

public final class NameIndex {
	public final String name;
	private int[] hashes;
	private byte[] indices;

	public NameIndex(final String header, final String members) {
		final String[] list = Util.split(members, ",");
		this.hashes = new int[list.length];
		this.indices = new byte[list.length];

		for (int i = 0; i < list.length; i++) {
			final int key = list[i].trim().hashCode();
			hashes[i] = key;
			indices[i] = (byte) i;
		}

		final int l = list.length;
		// The exchange sort keeps each position beside its hash: members "b,a" hash to 98 and 97,
		// so after sorting indexOf("a") finds 97 and returns 1.
		for (int i = 0; i < l - 1; ++i) {
			for (int j = i + 1; j < l; ++j) {
				if (hashes[i] > hashes[j]) {
					final int tmp = hashes[i];
					hashes[i] = hashes[j];
					hashes[j] = tmp;
					final byte tmp2 = indices[i];
					indices[i] = indices[j];
					indices[j] = tmp2;
				}
			}
		}

		this.name = header;
	}

	public final int indexOf(final String key) {
		final int hash = key.hashCode();
		int l, h, m;
		
		for (l = 0, h = hashes.length - 1; l <= h;) {
			m = l + ((h - l) >> 1);
			if (hash == hashes[m]) return indices[m];
			if (hash > hashes[m]) l = m + 1;
			else h = m - 1;
		}
		
		throw new SolverException(4, "Don't find member: " + key);
	}

	public final boolean equals(final Object obj) {
		return name.equals((String) obj);
	}
}
