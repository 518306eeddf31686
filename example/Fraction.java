/**
 * Example program code: a fraction in lowest terms. It has a bug for the example's tests to find:
 * a negative denominator keeps its sign.
 */
public class Fraction {

	private final int numerator, denominator;

	/**
	 * @throws ArithmeticException when the denominator is 0
	 */
	public Fraction(int numerator, int denominator) {
		if(denominator == 0) {
			throw new ArithmeticException("denominator is 0");
		}
		int gcd = java.math.BigInteger.valueOf(numerator).gcd(java.math.BigInteger.valueOf(denominator)).intValue();
		System.out.println("reducing by "+gcd);
		this.numerator = numerator/gcd;
		this.denominator = denominator/gcd;
	}

	@Override
	public String toString() {
		return numerator+"/"+denominator;
	}
}
