/*
 * Base Activity that builds every screen in code. Factory methods return styled text, photos,
 * icons, buttons, pills, panels and spinners, while heading, eyebrow, note, options and field
 * append straight into the shared `body` column. `store`, `serif` and `body` must therefore be
 * assigned before these helpers run. Visible English strings pass through `store.t`. Text typed
 * into a field is mirrored into `drafts` under the field's key, so a later field with the same key
 * starts from the last typed value. Spinners, option rows and text watchers report values through
 * the `Choice` callback.
 */
package com.sellador.atelier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared native UI building blocks; visible text goes through the store's translation. */
abstract class NativeUi extends Activity {
  /**
   * ARGB palette shared by all helpers; LINE is the colour of every stroke and divider.
   */
  static final int PLUM=0xff421c35, ROSE=0xffa84e6d, MUTED=0xff71666b,
    PAPER=0xfffbf7f0, PINK=0xfff2dce1, LINE=0xffe2d8d6, SAGE=0xffdce4d1;
  NativeStore store; Typeface serif; LinearLayout body; int contentWidth;
  /**
   * Lives as long as this activity instance, keyed by the `key` passed to field.
   */
  final Map<String,String> drafts=new HashMap<>();
  interface Choice { void set(String value); }
  String t(String english){ return store.t(english); }
  /**
   * The fallback applies only when the key has no entry, so a field the user cleared comes back as
   * "" rather than as the fallback.
   */
  String draft(String key, String fallback){ String value=drafts.get(key); return value==null ? fallback : value; }
  LinearLayout column(){LinearLayout x=new LinearLayout(this);x.setOrientation(LinearLayout.VERTICAL);return x;}
  LinearLayout row(){LinearLayout x=new LinearLayout(this);x.setOrientation(LinearLayout.HORIZONTAL);x.setGravity(Gravity.CENTER_VERTICAL);return x;}
  LinearLayout panel(int color){LinearLayout x=column();x.setPadding(dp(20),dp(18),dp(20),dp(20));
    x.setBackground(background(color,0));return x;}
  TextView text(String value,int sp,int color,boolean display){TextView x=new TextView(this);x.setText(value);
    // Display text uses `serif` unless the store language is "ar", in which case it falls back to
    // plain sans-serif.
    x.setTextSize(sp);x.setTextColor(color);x.setTypeface(display&&!store.language.equals("ar")?serif:Typeface.create("sans-serif",Typeface.NORMAL));
    x.setLineSpacing(dp(2),1f);return x;}
  ImageView photo(int resource){ImageView x=new ImageView(this);x.setImageResource(resource);
    x.setScaleType(ImageView.ScaleType.CENTER_CROP);
    x.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);return x;}
  /**
   * Scales the image to cover the view, centres it horizontally and keeps it pinned to the top, so
   * any overflow is cropped from the bottom only.
   */
  ImageView topPhoto(int resource){ImageView x=photo(resource);x.setScaleType(ImageView.ScaleType.MATRIX);
    x.addOnLayoutChangeListener((view,left,top,right,bottom,oldLeft,oldTop,oldRight,oldBottom)->{
      Drawable drawable=x.getDrawable(); if(drawable==null) return;
      // For example, a 1000x500 view with a 400x400 image gives scale max(2.5, 1.25) = 2.5, so the
      // image is 1000x1000 with x offset 0, and the lower 500px is cut off.
      float scale=Math.max(x.getWidth()/(float)drawable.getIntrinsicWidth(),
        x.getHeight()/(float)drawable.getIntrinsicHeight()); Matrix m=new Matrix();
      m.setScale(scale, scale); m.postTranslate((x.getWidth()-drawable.getIntrinsicWidth()*scale)/2f, 0); x.setImageMatrix(m);});
    return x;}
  ImageButton icon(String name,String description,Runnable action){ImageButton x=new ImageButton(this);
    x.setImageDrawable(new BrandIcon(name,PLUM));x.setPadding(dp(11),dp(11),dp(11),dp(11));
    // The 44dp minimums keep a usable touch target whatever size the icon draws at.
    x.setMinimumHeight(dp(44));x.setMinimumWidth(dp(44));x.setBackground(ripple(PAPER,0));
    x.setContentDescription(t(description));x.setOnClickListener(v->action.run());return x;}
  Button button(String label,boolean primary,Runnable action){Button x=new Button(this);
    x.setText(t(label));x.setTextSize(14);x.setAllCaps(false);x.setMinHeight(dp(50));x.setMinWidth(0);
    x.setPadding(dp(14),dp(10),dp(14),dp(10));x.setTextColor(primary?PAPER:PLUM);
    // Primary buttons are a filled PLUM with PAPER text; secondary buttons are PAPER with PLUM
    // text and a 1dp LINE outline.
    x.setBackground(ripple(primary?PLUM:PAPER,primary?0:1));x.setOnClickListener(v->action.run());return x;}
  GradientDrawable background(int color,int stroke){GradientDrawable x=new GradientDrawable();x.setColor(color);
    // `stroke` acts only as an on/off flag: any positive value draws the same 1dp LINE border.
    x.setCornerRadius(dp(18));if(stroke>0)x.setStroke(dp(1),LINE);return x;}
  void rounded(View x,int radius){x.setOutlineProvider(new ViewOutlineProvider(){@Override public void
    getOutline(View v,Outline o){o.setRoundRect(0,0,v.getWidth(),v.getHeight(),dp(radius));}});
    x.setClipToOutline(true);}
  /**
   * A selected pill takes the primary (filled) style.
   */
  Button pill(String label,boolean selected,Runnable action){Button x=button(label,selected,action);
    x.setTextSize(12);x.setPadding(dp(10),dp(5),dp(10),dp(5));x.setMinHeight(dp(44));return x;}
  /**
   * Layers a translucent press ripple over the rounded background built by background.
   */
  Drawable ripple(int color,int stroke){return new RippleDrawable(ColorStateList.valueOf(0x20913f5b),
    background(color,stroke),null);}
  View divider(){View x=new View(this);x.setBackgroundColor(LINE);x.setLayoutParams(new
    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp(1)));return x;}
  LinearLayout.LayoutParams spaced(int top){LinearLayout.LayoutParams x=new LinearLayout.LayoutParams(
    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);x.topMargin=dp(top);
    return x;}
  /**
   * Converts density-independent units to pixels, rounding to the nearest pixel; with density
   * 2.75, 18 gives 49.5, which becomes 50.
   */
  int dp(float value){return Math.round(getResources().getDisplayMetrics().density*value);}
  void heading(String english,int size){TextView x=text(t(english),size,PLUM,true);
    // The accessibility-heading flag exists only from API 28, so older devices get plain text.
    if(Build.VERSION.SDK_INT>=28)x.setAccessibilityHeading(true);body.addView(x,spaced(22));}
  void eyebrow(String english){eyebrowInto(body,english);}
  void eyebrowInto(LinearLayout parent,String english){
    TextView x=text(t(english),10,ROSE,false);x.setLetterSpacing(.14f);parent.addView(x,spaced(18));}
  void note(String english){TextView x=text(t(english),13,MUTED,false);
    x.setLineSpacing(dp(3),1f);body.addView(x,spaced(12));}
  void toast(String english){Toast.makeText(this,t(english),Toast.LENGTH_SHORT).show();}
  void message(String title,String text){new AlertDialog.Builder(this).setTitle(t(title))
    .setMessage(t(text)).setPositiveButton(t("Close"),null).show();}
  void totalRow(LinearLayout parent,String title,long cents,boolean total){LinearLayout x=row();
    // The weight of 1 on zero width lets the title take all spare space, which pushes the amount
    // to the row's end.
    x.addView(text(t(title),total?22:14,PLUM,total),new LinearLayout.LayoutParams(0,
      LinearLayout.LayoutParams.WRAP_CONTENT,1));
    // `total` rows switch both cells to 22sp display type.
    x.addView(text(store.money(cents),total?22:14,PLUM,total));
    parent.addView(x,spaced(15));}
  void empty(LinearLayout parent,String headline,String copy,String action,Runnable run){
    LinearLayout x=panel(0xffeee5df);x.setPadding(dp(22),dp(35),dp(22),dp(35));
    x.addView(text(t(headline),31,PLUM,true));x.addView(text(t(copy),14,MUTED,false),spaced(12));
    x.addView(button(action,true,run),spaced(22));parent.addView(x,spaced(22));}
  Spinner spinner(String[] values,String selected,Choice action){Spinner x=new Spinner(this);
    // Only the displayed labels are translated; callbacks receive the untranslated entries of
    // `values`.
    String[] labels=new String[values.length];for(int i=0;i<values.length;i++)labels[i]=t(values[i]);
    x.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item,labels));
    x.setMinimumHeight(dp(52));x.setBackground(background(0xffeee5df,0));
    // If `selected` is not in `values`, indexOf returns -1 and the spinner starts on the first
    // entry.
    x.setSelection(Math.max(0,Arrays.asList(values).indexOf(selected)));
    // The spinner reports its initial selection too, and the comparison with the last value passed
    // on (at first `selected`) suppresses that echo; if `selected` was absent, the first entry
    // differs and is reported at once.
    x.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){String last=selected;public void onItemSelected(
      AdapterView<?> parent,View view,int position,long id){if(!values[position].equals(last)){
      last=values[position];action.set(values[position]);}}public void onNothingSelected(AdapterView<?> parent){}});return x;}
  void options(List<String> values,String selected,Choice action){HorizontalScrollView scroll=
    new HorizontalScrollView(this);scroll.setHorizontalScrollBarEnabled(false);LinearLayout x=row();
    // Each option is a full button, filled when it equals `selected`, and every tap reports its
    // value even when it is already selected.
    for(String value:values){Button option=button(value,value.equals(selected),()->action.set(value));
      // Buttons size to their label at a fixed 48dp height.
      LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,dp(48));
      params.setMarginEnd(dp(8));x.addView(option,params);}scroll.addView(x);body.addView(scroll);}
  /**
   * Adds a translated heading above the input, and the input's tag "field:"+key lets other code
   * find it by key.
   */
  EditText field(String key,String label,boolean multi,int max){heading(label,21);EditText x=new EditText(this);
    x.setTextSize(16);x.setTextColor(PLUM);x.setHint(t(label));x.setContentDescription(t(label));x.setTag("field:"+key);
    // LengthFilter caps the number of characters accepted, and the field is single-line unless
    // `multi` is set.
    x.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});x.setSingleLine(!multi);
    // Only the key "email" gets the email keyboard; other fields get multi-line input or sentence
    // capitalisation.
    x.setInputType(key.equals("email")?InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
      :InputType.TYPE_CLASS_TEXT|(multi?InputType.TYPE_TEXT_FLAG_MULTI_LINE:InputType.TYPE_TEXT_FLAG_CAP_SENTENCES));
    x.setPadding(dp(14),dp(12),dp(14),dp(12));
    x.setGravity(Gravity.START|Gravity.TOP);x.setBackground(background(0xffeee5df,0));
    // The draft is restored before the watcher is attached, so restoring it does not write back;
    // after that, every edit stores the whole current text.
    x.setText(draft(key,""));x.addTextChangedListener(watcher(value->drafts.put(key,value)));
    // Multi-line fields are 112dp tall and single-line fields 54dp.
    body.addView(x,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,dp(multi?112:54)));return x;}
  /**
   * Reports the complete current text on every change; the before and after hooks are unused.
   */
  TextWatcher watcher(Choice action){return new TextWatcher(){public void beforeTextChanged(
    CharSequence s,int a,int b,int c){}public void onTextChanged(CharSequence s,int a,int b,int c){
    action.set(s.toString());}public void afterTextChanged(Editable s){}};}
}
