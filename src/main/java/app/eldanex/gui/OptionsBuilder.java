/*
 * Holds seventeen boolean options that all start false and are switched on by chained calls. Each
 * call returns the same builder, so settings can be strung together in one expression. The fields
 * are public, so callers may also read or set them directly.
 */
package app.eldanex.gui;

public class OptionsBuilder {
  public boolean option1;
  public boolean option2;
  public boolean option3;

  public boolean option4;
  public boolean option5;
  public boolean option6;
  public boolean option7;
  public boolean option8;
  public boolean option9;
  public boolean option10;
  public boolean option11;
  public boolean option12;
  public boolean option13;
  public boolean option14;
  public boolean option15;
  public boolean option16;
  public boolean option17;



  /**
   * Each enableOptionN method only ever sets its flag to true, and no method here turns options 1
   * to 16 back off.
   */
  public OptionsBuilder enableOption1() {
    this.option1 = true;
    return this;
  }

  public OptionsBuilder enableOption2() {
    this.option2 = true;
    return this;
  }

  public OptionsBuilder enableOption3() {
    this.option3 = true;
    return this;
  }

  public OptionsBuilder enableOption4() {
    this.option4 = true;
    return this;
  }

  public OptionsBuilder enableOption5() {
    this.option5 = true;
    return this;
  }

  public OptionsBuilder enableOption6() {
    this.option6 = true;
    return this;
  }

  public OptionsBuilder enableOption7() {
    this.option7 = true;
    return this;
  }

  public OptionsBuilder enableOption8() {
    this.option8 = true;
    return this;
  }

  public OptionsBuilder enableOption9() {
    this.option9 = true;
    return this;
  }

  public OptionsBuilder enableOption10() {
    this.option10 = true;
    return this;
  }

  public OptionsBuilder enableOption11() {
    this.option11 = true;
    return this;
  }

  public OptionsBuilder enableOption12() {
    this.option12 = true;
    return this;
  }

  public OptionsBuilder enableOption13() {
    this.option13 = true;
    return this;
  }

  public OptionsBuilder enableOption14() {
    this.option14 = true;
    return this;
  }

  public OptionsBuilder enableOption15() {
    this.option15 = true;
    return this;
  }

  public OptionsBuilder enableOption16() {
    this.option16 = true;
    return this;
  }

  /**
   * Unlike the others, option17 takes an explicit value, so a chain can also clear it, for example
   * setOption17(false) after an earlier setOption17(true).
   */
  public OptionsBuilder setOption17(boolean option17) {
    this.option17 = option17;
    return this;
  }
}
