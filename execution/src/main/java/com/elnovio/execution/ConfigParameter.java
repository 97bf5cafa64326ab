/*
 * Defines the configuration keys and gives each one a Property that reads and validates its value
 * from a String-keyed map. Each key is "gw." plus the constant's name in lower case, so
 * THREADPOOLSIZE reads "gw.threadpoolsize". The typed getters build on a chain of get, getNotNull,
 * getString and getNotEmptyString. A missing key or an empty string therefore fails through
 * checkArgument with IllegalArgumentException, and overloads that take a default return it only
 * when the key is absent.
 */
package com.elnovio.execution;

import static com.google.common.base.Preconditions.checkArgument;
import static java.lang.Boolean.parseBoolean;
import static java.lang.Integer.parseInt;

import java.util.List;
import java.util.Map;

/**
 * ThreadPoolService Configuration Parameters
 *
 */
public enum ConfigParameter {
	NAME,
	SERVERMODE,
	THREADPOOL,
	THREADPOOLTYPE,
	WORKMANAGERJNDI,
	THREADPOOLNAME,
	THREADPOOLSIZE,
	THREADPOOLTRACE;

	/**
	 * Each constant builds its own Property from name() when the enum is initialised.
	 */
	public final Property prop = new Property(name());

	public static class Property {

		public static final String PROPERTY_NAME_PREFIX = "gw.";

		private String _name;

		protected Property(final String name) {
			_name = PROPERTY_NAME_PREFIX + name.toLowerCase();
		}

		public String getName()
		{
			return _name;
		}

		public Object get(final Map<String, Object> props) {
			return props.get(_name);
		}

		public Object getNotNull(final Map<String, Object> props) {
			final Object val = get(props);

			checkArgument(val != null, "%s cannot be null", _name);
			return val;
		}

		public String getString(final Map<String, Object> props) {
			// A value that is present but not a String raises ClassCastException.
			return (String)getNotNull(props);
		}

		public String getString(final Map<String, Object> props, final String defaultValue) {
			return get(props) == null ? defaultValue : getString(props);
		}

		public String getNotEmptyString(final Map<String, Object> props) {
			final String val = getString(props);

			checkArgument(!val.isEmpty(), "%s cannot be empty", _name);
			return val;
		}

		public boolean getBoolean(final Map<String, Object> props) {
			// parseBoolean gives true only for "true" in any case, so "yes" yields false.
			return parseBoolean(getNotEmptyString(props));
		}

		public boolean getBoolean(final Map<String, Object> props, final boolean defaultValue) {
			// The default covers only a missing key, so a present empty string still fails.
			return get(props) == null ? defaultValue : getBoolean(props);
		}

		public int getInt(final Map<String, Object> props) {
			// Text that is not a number raises NumberFormatException.
			return parseInt(getNotEmptyString(props));
		}

		public int getInt(final Map<String, Object> props, final int defaultValue) {
			return get(props) == null ? defaultValue : getInt(props);
		}

		public int getPositiveInt(final Map<String, Object> props) {
			final int val = getInt(props);

			checkArgument(val > 0, "%s must be greater than zero", _name);
			return val;
		}

		public List<String> getStringList(final Map<String, Object> props) {
			return (List<String>)getNotNull(props);
		}

		public Type getThreadpoolType(final Map<String, Object> props) {
			return Type.fromString(getNotEmptyString(props));
		}

		public Type getThreadpoolType(final Map<String, Object> props, final Type defaultValue) {
			return get(props) == null ? defaultValue : getThreadpoolType(props);
		}
	}
}
