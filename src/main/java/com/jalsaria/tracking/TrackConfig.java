/*
 * Nested holders for a tracking key name and a value string. Each is set once in its constructor
 * and read through its getter.
 */
package com.jalsaria.tracking;

public class TrackConfig {
	public static class TrackMobile {
		public static class Key {
			private String name;

			public Key(String name) {
				this.name = name;
			}

			public String getName() {
				return name;
			}
		}

		public static class Value {
			private String value;

			public Value(String value) {
				this.value = value;
			}

			public String getValue() {
				return value;
			}
		}
	}
}
