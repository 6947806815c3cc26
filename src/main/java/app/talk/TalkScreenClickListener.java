/*
 * Handles clicks on the talk setup screen, and each listener's action number is fixed when it is
 * created. Actions 0 and 1 turn the shown photo 90 degrees one way or the other: they update the
 * shared saved rotation on TalkScreenSetDialog, decode the photo again from its uri and draw it
 * rotated, and also mirrored when the photo's own orientation is flipped. Any other action checks
 * the clicked view's id. Preset buttons write mode, topic, style and subtype into
 * TalkScreenSetDialog's static settings and then start the talk edit, while the custom button
 * opens a detail dialog whose mode spinner lists the modes found in the current language's dialog
 * tables.
 */
package app.talk;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evrivio.talking.photos.MyApplication;
import com.evrivio.talking.photos.R;
import com.evrivio.talking.photos.TalkScreenSetDialog;

import java.io.IOException;
import java.util.ArrayList;

import listeners.DetailButtonListener;

public final class TalkScreenClickListener implements View.OnClickListener {
    public final TalkScreenSetDialog dialog;
    /**
     * 0 and 1 select the two rotation branches; every other value makes onClick dispatch on the
     * clicked view's id.
     */
    public final int action;

    public TalkScreenClickListener(TalkScreenSetDialog dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                PhotoUtils.logViewSelection(this.dialog.simpleName, v, dialog.getApplication());
                // The saved turn changes before decoding, so it moves by 90 degrees even if
                // decoding then fails. This branch subtracts 90 and action 1 adds 90; the saved
                // turn is never flipped itself.
                TalkScreenSetDialog.savedPhotoOrientation = new Rotation(TalkScreenSetDialog.savedPhotoOrientation.degrees - 90D, false);
                try {
                    double degrees = TalkScreenSetDialog.photoOrientation.degrees;
                    degrees += TalkScreenSetDialog.savedPhotoOrientation.degrees;
                    boolean flip = TalkScreenSetDialog.photoOrientation.flip;
                    // Wrap negative angles into the positive range
                    final double remainderIEEE = (degrees >= 0D) ? (degrees % 360D) : ((degrees % 360D) + 360D);
                    // For example, photo orientation 90 with a saved turn of -180 gives -90, and
                    // -90 % 360 + 360 is 270. A negative multiple of 360 comes out as 360, which
                    // turns the same as 0.
                    degrees = remainderIEEE;

                    ImageView pictureImageView = dialog.pictureImageView;
                    FloatRect bounds = new FloatRect(dialog.photoMaxSize, dialog.photoMaxSize);
                    final TalkScreenSetDialog dialog1 = dialog;
                    // The photo is decoded afresh from photoUri on each click, limited to a
                    // photoMaxSize square with RGB_565 pixels, so rotations never pile up on an
                    // already turned bitmap; the whole angle is applied to the new copy.
                    Bitmap bitmap = PhotoUtils.decodeScaledUri(MyApplication.deviceLevel, TalkScreenSetDialog.photoUri, dialog, bounds, Bitmap.Config.RGB_565);

                    if(bitmap != null)
                    {
                        final int width = bitmap.getWidth(), height = bitmap.getHeight();

                        final Matrix matrix = new Matrix();
                        // For a mirrored photo, the matrix rotates about the centre, mirrors
                        // across the y axis and then shifts right by the width to bring the image
                        // back to positive x. Otherwise setRotate sets the rotation alone.
                        if (flip)
                        {
                            matrix.postRotate((float)degrees, width / 2, height / 2);
                            matrix.postScale(-1F, 1F);
                            matrix.postTranslate(width, 0F);
                        }
                        else
                            matrix.setRotate((float)degrees, width / 2, height / 2);
                        // createBitmap applies the matrix with filtering into a new bitmap sized
                        // to the turned image, so width and height swap at 90 or 270 degrees.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        bitmap = PhotoUtils.makeMutableBitmap(dialog1, bitmap);
                    }

                    // A null decode result still reaches setImageBitmap, which clears the image
                    // view.
                    pictureImageView.setImageBitmap(bitmap);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                return;

            case 1:
                PhotoUtils.logViewSelection(this.dialog.simpleName, v, this.dialog.getApplication());
                // This branch repeats action 0 with +90 instead of -90, so a change to one branch
                // needs the same change in the other.
                TalkScreenSetDialog.savedPhotoOrientation = new Rotation(TalkScreenSetDialog.savedPhotoOrientation.degrees + 90D, false);
                try {
                    double degrees = TalkScreenSetDialog.photoOrientation.degrees;
                    degrees += TalkScreenSetDialog.savedPhotoOrientation.degrees;
                    boolean flip = TalkScreenSetDialog.photoOrientation.flip;
                    // Wrap negative angles into the positive range
                    final double remainderIEEE = (degrees >= 0D) ? (degrees % 360D) : ((degrees % 360D) + 360D);
                    degrees = remainderIEEE;

                    ImageView pictureImageView = dialog.pictureImageView;
                    FloatRect bounds = new FloatRect(dialog.photoMaxSize, dialog.photoMaxSize);
                    final TalkScreenSetDialog dialog1 = dialog;
                    Bitmap bitmap = PhotoUtils.decodeScaledUri(MyApplication.deviceLevel, TalkScreenSetDialog.photoUri, dialog, bounds, Bitmap.Config.RGB_565);

                    if(bitmap != null)
                    {
                        final int width = bitmap.getWidth(), height = bitmap.getHeight();

                        final Matrix matrix = new Matrix();
                        if (flip)
                        {
                            matrix.postRotate((float)degrees, width / 2, height / 2);
                            matrix.postScale(-1F, 1F);
                            matrix.postTranslate(width, 0F);
                        }
                        else
                            matrix.setRotate((float)degrees, width / 2, height / 2);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                        bitmap = PhotoUtils.makeMutableBitmap(dialog1, bitmap);
                    }

                    pictureImageView.setImageBitmap(bitmap);
                }
                catch(IOException e) {
                    e.printStackTrace();
                }
                return;

            default:
                // The selection is logged for every id, including ids that match no branch below.
                PhotoUtils.logViewSelection(this.dialog.simpleName, v, this.dialog.getApplication());

                final int id = v.getId();

                // Each preset sets mode, topic, style and subtype together. Manual and Fun set the
                // same mode, topic and style and differ only in subtype (-1 and 0).
                if (id == R.id.btnBPTalkManual) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 0;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = -1;
                }

                else if (id == R.id.btnBPTalkFun) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 0;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkNaughty) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 0;
                    TalkScreenSetDialog.languageStyle = "SN";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkMorning) {
                    TalkScreenSetDialog.talkMode = "WI";
                    TalkScreenSetDialog.talkAbout = 39;
                    TalkScreenSetDialog.languageStyle = "GE";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkEvening) {
                    TalkScreenSetDialog.talkMode = "WI";
                    TalkScreenSetDialog.talkAbout = 37;
                    TalkScreenSetDialog.languageStyle = "GE";

                    TalkScreenSetDialog.talkSubtype = 0;
                }


                else if (id == R.id.btnBPTalkLove) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 3;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkChildren) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 4;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkParty) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 1;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkBirthday) {
                    TalkScreenSetDialog.talkMode = "CO";
                    TalkScreenSetDialog.talkAbout = 11;
                    TalkScreenSetDialog.languageStyle = "BP";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkWedding) {
                    TalkScreenSetDialog.talkMode = "CM";
                    TalkScreenSetDialog.talkAbout = 2;
                    TalkScreenSetDialog.languageStyle = "NO";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkNewborn) {
                    TalkScreenSetDialog.talkMode = "CO";
                    TalkScreenSetDialog.talkAbout = 15;
                    TalkScreenSetDialog.languageStyle = "FP";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkMotivational) {
                    TalkScreenSetDialog.talkMode = "SP";
                    TalkScreenSetDialog.talkAbout = 81;
                    TalkScreenSetDialog.languageStyle = "GE";

                    TalkScreenSetDialog.talkSubtype = 0;
                }

                else if (id == R.id.btnBPTalkCrazy) {
                    // Crazy and Babel change only the subtype, keeping whatever mode, topic and
                    // style were set before.
                    TalkScreenSetDialog.talkSubtype = 1;
                }

                else if (id == R.id.btnBPTalkBabel) {
                    TalkScreenSetDialog.talkSubtype = 2;
                }
                else if (id == R.id.btnBPTalkCustom) {
                    // The four current static settings travel through a Bundle into a new
                    // TalkDialogState, overwriting the defaults assigned just below. The state is
                    // also stored as dialog.pendingTask.
                    Bundle data = new Bundle();
                    data.putString("mode", TalkScreenSetDialog.talkMode);
                    data.putString("language", TalkScreenSetDialog.language);
                    data.putInt("talkAbout", TalkScreenSetDialog.talkAbout);
                    data.putString("languageStyle", TalkScreenSetDialog.languageStyle);
                    TalkDialogState pendingTask = new TalkDialogState();
                    pendingTask.photoLoaded = 0;
                    pendingTask.viewAbove = 0;
                    pendingTask.allFamily = 0;
                    pendingTask.mode = null;
                    pendingTask.language = "EN";
                    pendingTask.languageStyle = null;
                    pendingTask.talkAbout = -1;
                    // The generate button listener and the three spinner listeners share this one
                    // state object; the spinner listeners differ only by index 0, 1 or 2.
                    pendingTask.helper = new DetailButtonListener(2, pendingTask);
                    pendingTask.modeListener = new TalkSpinnerListener(pendingTask, 0);
                    pendingTask.talkAboutListener = new TalkSpinnerListener(pendingTask, 1);
                    pendingTask.languageStyleListener = new TalkSpinnerListener(pendingTask, 2);
                    TalkScreenSetDialog dialog1 = dialog;
                    pendingTask.talkDialog = dialog1;
                    pendingTask.dialog = dialog1;
                    dialog.pendingTask = pendingTask;
                    TalkDialogState addReceiverInfoTask = (TalkDialogState) pendingTask;
                    addReceiverInfoTask.mode = data.getString("mode");
                    addReceiverInfoTask.language = data.getString("language");
                    addReceiverInfoTask.talkAbout = data.getInt("talkAbout");
                    addReceiverInfoTask.languageStyle = data.getString("languageStyle");
                    LayoutInflater inflater = LayoutInflater.from(pendingTask.dialog);
                    // The detail layout is inflated without a parent and shown in a separate
                    // Dialog on the screen's context, so its views are looked up in that dialog
                    // rather than in the screen.
                    View convertView = inflater.inflate(R.layout.dialog_set_dialog_detail, null);
                    pendingTask.addInfoDialog = new Dialog(pendingTask.dialog);
                    pendingTask.addInfoDialog.requestWindowFeature(1);
                    pendingTask.addInfoDialog.getWindow().setBackgroundDrawableResource(R.color.panelBackground);
                    pendingTask.addInfoDialog.setContentView(convertView);
                    Dialog detailDialog = pendingTask.addInfoDialog;
                    pendingTask.modeSpinner = (Spinner) detailDialog.findViewById(R.id.spnMode);
                    pendingTask.talkAboutSpinner = (Spinner) detailDialog.findViewById(R.id.spnTalkAbout);
                    pendingTask.languageStyleSpinner = (Spinner) detailDialog.findViewById(R.id.spnLanguageStyle);
                    pendingTask.modeLabel = (TextView) detailDialog.findViewById(R.id.tvMode);
                    pendingTask.talkAboutLabel = (TextView) detailDialog.findViewById(R.id.tvTalkAbout);
                    pendingTask.languageStyleLabel = (TextView) detailDialog.findViewById(R.id.tvLanguageStyle);
                    final TalkDialogState detailTask = (TalkDialogState) pendingTask;
                    String language1 = detailTask.language;
                    // The request serves only for its context and getDialogIds, so its speaker
                    // count and topic are 0 and its style is null.
                    TalkRequest TalkPhraseLocater = new TalkRequest(detailTask.dialog, 0, language1, 0, null, detailTask.mode);
                    ArrayList modeList = new ArrayList();
                    PhraseTables helper = new PhraseTables(TalkPhraseLocater.context, "number_of_person#language#person_1_phrase#person_1_type#person_2_phrase#person_2_type#person_3_phrase#person_3_type#person_4_phrase#person_4_type#talk_about#language_style#mode");
                    helper.loadTables(TalkPhraseLocater.getDialogIds());
                    ArrayList dialogEntries = helper.findRows("language", language1);
                    // distinctValues gives the mode codes present among this language's rows; the
                    // rows and tables are released once the codes are taken.
                    ArrayList modeArray = helper.distinctValues("mode", dialogEntries);
                    if (null != dialogEntries) {
                        dialogEntries.clear();
                    }
                    helper.clear();

                    // Unknown mode codes repeat the previous label
                    String mode = "CM";
                    // Labels are added in the order of modeArray, so spinner position i matches
                    // the i-th distinct code.
                    for (int i = 0, childrenAmount = modeArray.size(); i < childrenAmount; ++i)
                    {
                        switch((String)modeArray.get(i))
                        {
                            case "CM":
                                mode = TalkPhraseLocater.context.getString(R.string.list_spn_mode_string_0);
                                break;

                            case "CO":
                                mode = TalkPhraseLocater.context.getString(R.string.list_spn_mode_string_1);
                                break;

                            case "IN":
                                mode = TalkPhraseLocater.context.getString(R.string.list_spn_mode_string_2);
                                break;

                            case "SP":
                                mode = TalkPhraseLocater.context.getString(R.string.list_spn_mode_string_3);
                                break;

                            case "WI":
                                mode = TalkPhraseLocater.context.getString(R.string.list_spn_mode_string_4);
                                break;
                        }
                        modeList.add(mode);

                    }
                    modeArray.clear();

                    // Only the mode spinner gets an adapter and listener here; the topic and style
                    // spinners and the three labels are only stored on the state.
                    ArrayAdapter adapterMode = new ArrayAdapter(detailTask.dialog, android.R.layout.simple_spinner_item, modeList);
                    adapterMode.setDropDownViewResource(R.layout.item_spinner_language);
                    detailTask.modeSpinner.setAdapter(adapterMode);
                    detailTask.modeSpinner.setOnItemSelectedListener(detailTask.modeListener);
                    Button btnCreateUser = (Button) detailTask.addInfoDialog.findViewById(R.id.btnGenerateTalk);
                    // The detail dialog's generate button goes to the DetailButtonListener built
                    // above with action 2.
                    btnCreateUser.setOnClickListener(detailTask.helper);
                    detailTask.addInfoDialog.show();
                }
                // Every id except the custom button starts the talk edit with the current subtype,
                // including ids that matched no branch; the custom path only shows the detail
                // dialog.
                if (v.getId() != R.id.btnBPTalkCustom) this.dialog.startTalkEdit(TalkScreenSetDialog.talkSubtype);
                return;
        }
    }
}
