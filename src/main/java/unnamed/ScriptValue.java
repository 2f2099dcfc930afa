/*
 * Holds one dynamically typed value. Setters switch the tag and clear the unused slot when the
 * type changes, and applyOperator evaluates a binary operator in place, leaving the result in the
 * left value. An array also uses number as an index into a list of NameIndex layouts for field
 * lookup, with -1 meaning no layout is bound.
 */
package unnamed;

/**
 * Types: 0 null, 1 boolean, 2 number, 3 string, 4 object, 5 array, 6 reference. Booleans and
 * numbers live in number; everything else lives in object.
 */
public final class ScriptValue {

  public int type;

  public int number;

  public Object object;

  public ScriptValue() { }

  public ScriptValue(int i) {
    setNumber(i);
  }

  public ScriptValue(String str) {
    setString(str);
  }

  public ScriptValue(ScriptValue v) {
    copyFrom(v);
  }

  public final void applyOperator(ScriptValue r, int op) {
    // Logical operators apply only when both sides are booleans; the result stays a boolean 0 or
    // 1.
    if (type == 1 && r.type == 1) {
      switch (op) {
      case 8: //||
        number = (number == 0 && r.number == 0 ? 0 : 1);
        return;
      case 9: //&&
        number = (number != 0 && r.number != 0 ? 1 : 0);
        return;
      default: break;
      }
    }
    // Comparisons turn the left value into a boolean. Arithmetic stays in 32-bit int, so it wraps
    // and / truncates (-7 / 2 is -3). Division or remainder by zero throws ArithmeticException,
    // and shifts use only the low five bits of the count (1 << 33 is 2).
    if (type == 2 && r.type == 2) {
      switch (op) {
      case 2: //>
        type = 1;
        number = (number > r.number ? 1 : 0);
        return;
      case 3: //<
        type = 1;
        number = (number < r.number ? 1 : 0);
        return;
      case 5: //<=
        type = 1;
        number = (number <= r.number ? 1 : 0);
        return;
      case 6: //>=
        type = 1;
        number = (number >= r.number ? 1 : 0);
        return;
      case 11://+
        number += r.number;
        return;
      case 12://-
        number -= r.number;
        return;
      case 13://*
        number *= r.number;
        return;
      case 14://  /
        number /= r.number;
        return;
      case 16://%
        number %= r.number;
        return;
      case 17://|
        number |= r.number;
        return;
      case 18://&
        number &= r.number;
        return;
      case 19://<<
        number <<= r.number;
        return;
      case 20://>>
        number >>= r.number;
        return;
      default: break;
      }
    }
    // Equality is checked before the null rules below, so null == 5 is false and null != 5 is
    // true; values of different types are never equal.
    if (op == 4 || op == 7) {
      if (type == r.type) {
        switch (type) {
        case 0: //null==null
          type = 1;
          number = 1;
          break;
        case 1: //boolean==boolean
        case 2: //number==number
          type = 1;
          number = (number == r.number ? 1 : 0);
          break;
        default://string=string   object=object 
          type = 1;
          // Strings, objects and arrays compare with equals, so object must not be null.
          number = (object.equals(r.object) ? 1 : 0);
          break;
        }
      } else {
        type = 1;
        number = 0;
      }
      if (op == 7) { //!=    
        number = (number == 0 ? 1 : 0);
      }
      return;
    }
    // A null left side turns comparisons and logic into false and takes the right value for
    // arithmetic, so null + 5 is 5; other operators go on to the checks below.
    if (type == 0) {  //mix
      switch (op) {
      case 2://>  <   <=  >=  ||   &&
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
        setBoolean(false);
        return;
      case 11: //+  -  *  /  %
      case 12:
      case 13:
      case 14:
      case 16:
        copyFrom(r);
        return;
      default: break;
      }
    }
    // With a null right side, every operator except comparisons and logic leaves the left value
    // unchanged, so 5 + null is 5.
    if (r.type == 0) {  //mix
      switch (op) {
      case 2: //>  <   <=  >=  ||   &&
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
        setBoolean(false);
        return;
      default: return;
      }
    }
    // Any other + joins the toString forms: "a" + 3 gives "a3", and true + false gives
    // "truefalse".
    if (op == 11) { //+ string
      setString(toString() + r.toString());
      return;
    }
    String msg = "Invalid operation: " + typeName() + " " +
        operatorSymbol(op) + " " + r.typeName();
    // Everything else, such as string - number, throws with text like "Invalid operation: string -
    // number".
    throw new SolverException(3, msg);
  }

  public final void copyFrom(ScriptValue o) {
    if (o != null) {
      // The object is shared, not copied, so an array copied this way uses the same list; copy()
      // makes a separate one.
      type = o.type;
      number = o.number;
      object = o.object;
    } else {
      setNull();
    }
  }

  public final void setBoolean(boolean b) {
    if (type != 1) {
      type = 1;
      object = null;
    }
    number = b ? 1 : 0;
  }

  public final boolean toBoolean() {
    // Only booleans and null can act as conditions: null counts as false, and any other type
    // throws.
    if (type == 1) {
      return number != 0;
    } else if (type == 0) {
      return false;
    } else {
      throw new SolverException(2, "Condition not boolean");
    }
  }

  public final boolean isTrue() {
    return type == 1 && number != 0;
  }

  public final void setNumber(int i) {
    if (type != 2) {
      type = 2;
      object = null;
    }
    number = i;
  }

  public final int getNumber() {
    return number;
  }

  public final void setString(String str) {
    // Entering the string type, like the object type, resets number, which also drops an array's
    // layout index.
    if (type != 3) {
      type = 3;
      number = 0;
    }
    object = str;
  }

  public final String getString() {
    return (String)object;
  }

  public final void setObject(Object o) {
    if (type != 4) {
      type = 4;
      number = 0;
    }
    object = o;
  }

  public final Object getObject() {
    return object;
  }

  /**
   * Pads the list with null values up to and including idx, then stores val at idx (null when val
   * is null).
   */
  public final void setIndexed(ScriptValue idx, ScriptValue val) {
    if (type != 5) {
      type = 5;
      number = -1;
      object = new ValueList();
    }
    ValueList list = (ValueList)object;
    // grow is idx minus the current count, and the post-decrement test runs the loop grow + 1
    // times, so index 3 on a one-element list adds 3 values and an index already inside adds none.
    int grow = idx.number - list.count;
    while (grow-- >= 0) {
      list.add(new ScriptValue());
    }
    ScriptValue element = (ScriptValue)list.elements[idx.number];
    element.copyFrom(val);
  }

  public final ScriptValue getElement(ScriptValue idx, ValueList structs) {
    if (type != 5) {
      return null;
    }
    ValueList list = (ValueList)object;
    int i;
    // A string index is a field name: the array's layout number selects a NameIndex in structs,
    // which turns the name into a position. A number index is used directly.
    if (idx.type == 3) {
      if (number < 0) {
        throw new SolverException(4, "No yet bind struct :" + (String)idx.object);
      }
      i = ((NameIndex)structs.elements[number]).indexOf((String)idx.object);
    } else {
      i = idx.number;
    }
    // Returns null past the end, and for a field name that the layout lacks (index -1).
    return i >= 0 && i < list.count ? (ScriptValue)list.elements[i] : null;
  }

  public final void setArray(ValueList list) {
    // Replacing the list of an existing array keeps its layout index; only a switch into the array
    // type sets it to -1.
    if (type != 5) {
      type = 5;
      number = -1;
    }
    object = list;
  }

  /**
   * A copy that shares nothing mutable: an array or record gets a new list of copied elements.
   */
  public final ScriptValue copy() {
    ScriptValue c = new ScriptValue(this);
    // Elements are copied recursively, so nested arrays are separate too; strings and other
    // objects stay shared, and the layout index is kept.
    if (type == 5) {
      ValueList list = (ValueList)object;
      ValueList copied = new ValueList(list.count);
      for (int i = 0; i < list.count; i++) {
        copied.add(((ScriptValue)list.elements[i]).copy());
      }
      c.object = copied;
    }
    return c;
  }

  public final ValueList getArray() {
    return (ValueList)object;
  }

  public final void setReference(ScriptValue r) {
    if (type != 6) {
      type = 6;
      number = 0;
    }
    // Chains are collapsed on the way in: if b refers to c, making a refer to b stores c.
    if (r.type == 6) {
      r = r.dereference();
    }
    object = r;
  }

  public final ScriptValue dereference() {
    ScriptValue n = this;
    while (n.type == 6) {
      n = (ScriptValue)n.object;
    }
    return n;
  }

  public final int getType() {
    return type;
  }

  public final void setNull() {
    type = 0;
    number = 0;
    object = null;
  }

  public final String typeName() {
    String name;
    switch (type) {
    case 0: name = "null";   break;
    case 1: name = "boolen"; break;
    case 2: name = "number"; break;
    case 3: name = "string"; break;
    case 5: name = "arrays"; break;
    case 6: name = "refers"; break;
    default: name = "object"; break;
    }
    return name;
  }

  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof ScriptValue)) return false;
    ScriptValue v = (ScriptValue)obj;
    if (type != v.type) return false;
    switch (type) {
      case 0: return true;
      case 1:
      case 2: return number == v.number;
      default: return this.object.equals(v.object);
    }
  }

  /**
   * Consistent with equals: null hashes to 0, and booleans and numbers hash to number, so true and
   * 1 share a hash yet stay unequal because their types differ.
   */
  public final int hashCode() {
    switch (type) {
      case 0: return 0;
      case 1:
      case 2: return number;
      default: return object.hashCode();
    }
  }

  public final String toString() {
    String str;
    switch (type) {
      case 0: str = "jsnull"; break;
      case 1: str = number == 0 ? "false" : "true"; break;
      case 2: str = String.valueOf(number); break;
      // Arrays print recursively as [1,2,[3]] with no spaces; strings inside print without quotes,
      // and a reference prints its target.
      case 5: {
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        ValueList list = (ValueList)object;
        int size = list.count;
        for (int i = 0; i < size; i++) {
          buf.append(list.elements[i].toString());
          if (i < size - 1) {
            buf.append(',');
          }
        }
        buf.append(']');
        str = buf.toString();
        break;
      }
      default: str = object.toString(); break;
    }
    return str;
  }

  public static String operatorSymbol(int op) {
    String symbol;
    switch (op) {
      case 11: symbol = "+"; break;
      case 12: symbol = "-"; break;
      case 13: symbol = "*"; break;
      case 14: symbol = "/"; break;
      case 16: symbol = "%"; break;
      case 17: symbol = "|"; break;
      case 18: symbol = "&"; break;
      case 19: symbol = "<<"; break;
      case 20: symbol = ">>"; break;
      case 15: symbol = "-"; break;
      case 2: symbol = ">"; break;
      case 3: symbol = "<"; break;
      case 5: symbol = "<="; break;
      case 6: symbol = ">="; break;
      case 4: symbol = "=="; break;
      case 7: symbol = "!="; break;
      case 8: symbol = "||"; break;
      case 9: symbol = "&&"; break;
      case 10: symbol = "!"; break;
      default: symbol = "unknow"; break;
    }
    return symbol;
  }

}
