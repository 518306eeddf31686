import java.lang.reflect.Constructor;

import testing.CallResult;
import testing.Reflect;
import testing.TestCase;
import testing.TestCaseGenerator;

/**
 * Example test generator: one test case for each fraction among its arguments, such as "2/4 6/-4",
 * checking that {@link Fraction} gives it in lowest terms with the sign on the numerator.
 */
public class FractionTestGenerator extends TestCaseGenerator {

	private final String[] fractions;

	public FractionTestGenerator(String[] args) {
		fractions = args;
	}

	@Override
	protected TestCase generate(long number) {
		if(number >= fractions.length) {
			return null;
		}
		String[] parts = fractions[(int)number].split("/");
		return new FractionTestCase(number, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
	}

	@Override
	public boolean concurrencySupported() {
		return true;
	}

	/**
	 * Tests one fraction.
	 */
	static class FractionTestCase extends TestCase {

		private final int numerator, denominator;

		FractionTestCase(long number, int numerator, int denominator) {
			super(number);
			this.numerator = numerator;
			this.denominator = denominator;
		}

		/** The fraction in lowest terms, with the sign on the numerator. */
		private String expected() {
			int gcd = java.math.BigInteger.valueOf(numerator).gcd(java.math.BigInteger.valueOf(denominator)).intValue();
			int sign = denominator < 0 ? -1 : 1;
			return sign*numerator/gcd+"/"+sign*denominator/gcd;
		}

		@Override
		protected boolean runTest() throws Exception {
			Constructor con = Reflect.getConstructor(Fraction.class, int.class, int.class);
			// An exception thrown by the constructor makes this test case a failure.
			CallResult cr = Reflect.instantiate(con, new Object[] {numerator, denominator});
			outputs.put("new Fraction", cr);
			if(!cr.result.toString().equals(expected())) {
				expl.append("Got "+cr.result+" but expected "+expected()+".");
				return false;
			}
			return true;
		}

		@Override
		public String getInputDescription() {
			return "new Fraction("+numerator+", "+denominator+")";
		}

		@Override
		public String getOutputDescription() {
			return "toString() gives "+expected();
		}
	}
}
