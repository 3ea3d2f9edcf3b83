package spreadsheet.formula;

import java.util.ArrayList;
import java.util.List;

/**
 * A function call token of a formula: its name and the cells it takes.
 */
public class FormulaCall
{
    public String name;
    public List args = new ArrayList();

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof FormulaCall))
            return false;
        FormulaCall fc = (FormulaCall) o;
        return name.equals(fc.name) && args.equals(fc.args);
    }

    @Override
    public int hashCode()
    {
        return name.hashCode() * 31 + args.hashCode();
    }

    @Override
    public String toString()
    {
        return name + args;
    }
}
