package unnamed;

/** Spells an amount in the Indian system (crore, lakh, thousand), e.g. 125050 = "One Lakh Twenty Five Thousand Fifty". */
public class NumberToWords {
    static final String[] ONES = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten", "Eleven", "Twelve",
            "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    static final String[] TENS = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};

    public static String toWords(int n) {
        if (n == 0) return "Zero";
        if (n < 0) return "Minus " + toWords(-n);
        return below(n).trim();
    }

    static String below(int n) {
        if (n >= 10000000) return below(n / 10000000) + " Crore" + below(n % 10000000);
        if (n >= 100000) return below(n / 100000) + " Lakh" + below(n % 100000);
        if (n >= 1000) return below(n / 1000) + " Thousand" + below(n % 1000);
        if (n >= 100) return below(n / 100) + " Hundred" + below(n % 100);
        if (n >= 20) return " " + TENS[n / 10] + below(n % 10);
        return n == 0 ? "" : " " + ONES[n];
    }
}
