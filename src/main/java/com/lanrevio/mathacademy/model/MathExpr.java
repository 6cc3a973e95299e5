/*
 * Static helpers for integer arithmetic typed as strings. Both tokenisers pad operators with
 * spaces, map '*' to 'x' and drop parentheses, then split on whitespace with a Scanner. evaluate
 * folds the tokens strictly left to right with no operator precedence. isSameOperandAndOperator
 * compares two expressions as multisets of tokens. getDisplaySequence and canDisplayResult format
 * and test partial player input.
 */
package com.lanrevio.mathacademy.model;

import com.lanrevio.mathacademy.utils.AppLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

public class MathExpr {
    /**
     * Starting value of the accumulator; the first operand is added to it through the implicit
     * leading "+".
     */
    static final int RESULT_TO_VALIDATE = 0;
    public static final String[] OPERATOR_VALID = {"+", "-", "*", "x", "/"};

    /**
     * Left to right with no precedence: "2+3x4" becomes 0+2=5? No: 0+2=2, then 2+3=5, then 5x4=20.
     * Parentheses are dropped, so "(2+3)x4" is also 20. Division truncates, so "7/2" gives 3, and
     * "/0" throws ArithmeticException. A trailing operator is ignored ("3+" gives 3), an empty
     * string gives 0, and "-3" throws NumberFormatException because "-" is read as an operand.
     */
    public static int evaluate(String expr) {
        // Parse expr symbol
        // Insert whitespace for operand
        expr = expr.replaceAll("\\+", " \\+ ");
        expr = expr.replaceAll("\\-", " \\- ");
        // The '*' becomes " x " and is padded again by the next line. The extra spaces do no harm
        // because Scanner treats any run of whitespace as one separator.
        expr = expr.replaceAll("\\*", " x ");
        expr = expr.replaceAll("x", " x ");
        expr = expr.replaceAll("/", " / ");
        // Delete parenthesis
        expr = expr.replaceAll("\\(", "");
        expr = expr.replaceAll("\\)", "");

        AppLog.d("[MATH_EXPR] expr: " + expr);
        final Scanner scanner = new Scanner(expr);

        boolean lastStrIsOperand = false;
        String lastOperator = "+";

        int result = RESULT_TO_VALIDATE;
        while (scanner.hasNext()) {
            String nextStr = scanner.next();

            // Tokens must alternate operand, operator, operand. An operand in operator position
            // fails the check below with IllegalArgumentException.
            if (!lastStrIsOperand) {
                if (lastOperator.equalsIgnoreCase("+")) result += Integer.parseInt(nextStr);
                else if (lastOperator.equalsIgnoreCase("-")) result -= Integer.parseInt(nextStr);
                else if (lastOperator.equalsIgnoreCase("x")) result *= Integer.parseInt(nextStr);
                else if (lastOperator.equalsIgnoreCase("/")) result /= Integer.parseInt(nextStr);
                lastStrIsOperand = true;
            } else {
                if (!Arrays.asList(OPERATOR_VALID).contains(nextStr)) {
                    throw new IllegalArgumentException(String.format("%s isn't valid operator", nextStr));
                }

                lastOperator = nextStr;
                lastStrIsOperand = false;
            }
        }
        return result;
    }

    /**
     * Check if operands and operators are identical between two math expressions
     * You have to call @{@code evaluate} method firstly before using this method,
     * because maybe one of two math expressions isn't valid.
     *
     * @param userAnswer {@code String}
     * @param answer     {@code String}
     *
     * @return {@code boolean}
     */
    public static boolean isSameOperandAndOperator(String userAnswer, String answer) {
        // For each player token, one equal answer token is removed. The result is true only when
        // nothing remains and the lengths match, so order is ignored. "3+4" against "4+3" is true.
        // "3+3" against "3+4" leaves [4] and is false. "1-2+3" against "1+2-3" is also true, which
        // is why checkAnswer compares values as well.
        final ArrayList<String> userAnswerList = getOperandOperatorList(userAnswer);
        final ArrayList<String> answerList = getOperandOperatorList(answer);

        // The size is taken before removals shrink the list.
        final int sizeAnswerList = answerList.size();

        // Mathematic expression are valid
        for (String userAnswerElement : userAnswerList) {
            if (answerList.contains(userAnswerElement)) {
                answerList.remove(answerList.indexOf(userAnswerElement));
            }
        }

        return (answerList.size() == 0) && (sizeAnswerList == userAnswerList.size());
    }

    /**
     * Get operands and operators in math expression
     *
     * @param str {@code String}
     *
     * @return {@code ArrayList} of {@code String}
     */
    public static ArrayList<String> getOperandOperatorList(String str) {
        // Parse expr symbol
        // Insert whitespace for operand
        str = str.replaceAll("\\+", " \\+ ");
        str = str.replaceAll("\\-", " \\- ");
        str = str.replaceAll("\\*", " x ");
        str = str.replaceAll("x", " x ");
        str = str.replaceAll("/", " / ");
        // Delete parenthesis
        str = str.replaceAll("\\(", "");
        str = str.replaceAll("\\)", "");

        final ArrayList<String> operandOperatorList = new ArrayList<>();
        Scanner scanner = new Scanner(str);
        while (scanner.hasNext()) {
            operandOperatorList.add(scanner.next());
        }

        return operandOperatorList;
    }

    /**
     * Drops one trailing operator, then wraps everything built so far in parentheses whenever 'x'
     * or '/' appears after the third token. For "2+3x4", on reaching 'x', "2 + 3 " becomes "(2 +
     * 3) ", and the result is "(2 + 3) x 4 ". An empty string makes the get below throw
     * IndexOutOfBoundsException.
     */
    public static String getDisplaySequence(String str) {
        // Considere the sequence is valid

        // First delete last operator
        ArrayList<String> userAnswerList = getOperandOperatorList(str);

        // Only 'x' needs checking for multiplication, because tokenising already turned '*' into
        // 'x'.
        if (userAnswerList.get(userAnswerList.size() - 1).equalsIgnoreCase("+")
                || userAnswerList.get(userAnswerList.size() - 1).equalsIgnoreCase("-")
                || userAnswerList.get(userAnswerList.size() - 1).equalsIgnoreCase("x")
                || userAnswerList.get(userAnswerList.size() - 1).equalsIgnoreCase("/")) {
            userAnswerList.remove(userAnswerList.size() - 1);

            StringBuilder sbTemp = new StringBuilder();
            for (String element : userAnswerList) {
                sbTemp.append(element).append(" ");
            }

            // Re-joined with spaces so that tokenising again yields the same tokens minus the
            // trailing operator.
            str = sbTemp.toString();
        }

        userAnswerList = getOperandOperatorList(str);

        StringBuilder sb = new StringBuilder();
        int index = 0;
        for (String element : userAnswerList) {
            if ((element.equalsIgnoreCase("x") || element.equalsIgnoreCase("/")) && (index > 2)) {
                sb.insert(0, "(");
                // The ")" goes before the trailing space, so it sits right after the last operand.
                sb.insert(sb.length() - 1, ")");
            }

            sb.append(element).append(" ");
            index++;
        }

        return sb.toString();
    }

    public static boolean canDisplayResult(String str) {
        final ArrayList<String> userAnswerList = getOperandOperatorList(str);
        // More than two tokens are needed: "3+" (two tokens) gives false, while "3+4" and "3+4+"
        // give true.
        return userAnswerList.size() > 2;
    }
}
