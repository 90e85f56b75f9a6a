/*
 * Hosts a form for writing an answer to a patient question, or a medical-record entry when the
 * intent flag identity_key_bingli is set. onCreate parses the question/answer JSON from the
 * intent, fills the fields, and adds one inflated row per extra treatment. It then overlays any
 * in-memory draft for the same qid. onStart may overlay a persisted summary, and onClick reads
 * every field back either for a preview screen or for the Answer.Set / MR.Question.Set request.
 * cuoshiView, the treatment-row container and the shared adapter must stay in step, because every
 * submission path reads extra rows only from cuoshiView.
 */
package com.mivatec.skin;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.o.app.ui.OAlert;
import cn.o.app.ui.photo.PhotoActivity;
import cn.o.app.ui.photo.PhotoExtra;
import cn.o.app.util.OUtil;
import cn.weldevel.R;

import com.soltazo.common.handler.RequestHandler;
import com.soltazo.common.handler.callback.HandlerCallback;
import com.soltazo.common.utils.SemicolonTokenizer;
import com.soltazo.common.widget.ItemView;
import com.mivatec.skin.constant.Constant;
import com.mivatec.skin.intercept.RequestTaskIntercept;
import com.mivatec.skin.ui.BasicActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.utils.CommonUtility;
import com.mivatec.skin.vo.TwoBeanVo;
import com.mivatec.skin.widget.ContainsEmojiEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field references are assigned in onCreate before any listener or callback that uses them is
 * attached, so the other methods assume onCreate has completed.
 */
@SuppressLint("InflateParams")
public class ZhiliaofanganActivity extends BasicActivity {

	/**
	 * Read once from the intent; it selects the request api and qid key names, and turns off draft
	 * caching when true.
	 */
	private boolean isBingli;
	/**
	 * Taken from Question.Qid; it keys both the static draft map and the persisted summary, so it
	 * stays null if the intent JSON fails to parse before it is read.
	 */
	private String qid;
	TextView text_question_name;
	TextView text_user_info;
	TextView text_jieda_tip;
	/**
	 * Objects from the intent JSON; answer and question are mutated on a successful submit and
	 * re-embedded in root for the broadcasts.
	 */
	JSONObject answer;
	JSONObject question;
	JSONObject patient;
	TextView txt_tijiao_jieda;
	TextView preYongyao;
	MultiAutoCompleteTextView edit_yongyao;
	private LinearLayout mLlCuoshi;
	ContainsEmojiEditText edit_patient_zhengzhunag_gaishu;
    ContainsEmojiEditText edit_bingzhengtuiduan;
	ContainsEmojiEditText edit_yizhu;
	LinearLayout ll_cuoshi;
	TextView textDoctorTip;
	ItemView itemviewQuestionCategory;
	/**
	 * Full intent payload, kept so the success path can rebroadcast it with the updated Answer and
	 * Question.
	 */
	JSONObject root;
	/**
	 * Suggestion list built from Medicinal.txt and shared by the main drug field and every extra
	 * row through adapter.
	 */
	private ArrayList<String> mMedicinal = new ArrayList<String>();
	ArrayAdapter<String> adapter;
    ToggleButton checkBtn;
	
	/**
	 * Extra treatment rows in display order, created lazily; index i here becomes Drug_(i+1) on
	 * submit because index 0 is the main measure.
	 */
	private ArrayList<View> cuoshiView;
	/**
	 * Set only after a successful submit, so onDestroy stops persisting the summary once the
	 * answer is saved.
	 */
	private boolean isCreate = false;
	/**
	 * Makes the persisted-summary restore in onStart run only on the first start of this instance.
	 */
	private boolean isRestored = false;

	// Opens the tapped photo in the photo viewer
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The clicked view must carry an Integer index as its default tag and a String array
			// of photo paths under R.id.tag_obj; a missing index fails on unboxing.
			int position = (Integer) view.getTag();
			String[] pics = (String[]) view.getTag(R.id.tag_obj);
			PhotoExtra extra = new PhotoExtra();
			extra.setDisplayedIndex(position);
			extra.setPhotos(OUtil.asArrayList(pics));
			Intent intent = new Intent(activity, PhotoActivity.class);
			extra.putTo(intent);
			activity.startActivity(intent);
		}
	};

    /**
     * Sets up views and suggestions first, then fills fields from the intent JSON, then applies
     * drafts and attaches watchers; drafts must come after the JSON so they take precedence.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhiliao_fangan);
		text_question_name = (TextView) findViewById(R.id.text_question_name);
		text_user_info = (TextView) findViewById(R.id.text_user_info);
		text_jieda_tip = findViewById(R.id.txt_jiedayijian, TextView.class);
		txt_tijiao_jieda = findViewById(R.id.txt_tijiao_jieda, TextView.class);
		edit_yongyao=(MultiAutoCompleteTextView) findViewById(R.id.edit_yongyao);
		edit_patient_zhengzhunag_gaishu=(ContainsEmojiEditText) findViewById(R.id.edit_patient_zhengzhunag_gaishu);
        edit_bingzhengtuiduan = (ContainsEmojiEditText) findViewById(R.id.edit_bingzhengtuiduan);
		edit_yizhu = (ContainsEmojiEditText) findViewById(R.id.edit_yizhu);
		ll_cuoshi = (LinearLayout) findViewById(R.id.ll_cuoshi);
		textDoctorTip = (TextView) findViewById(R.id.text_doctor_tip);
		itemviewQuestionCategory = (ItemView) findViewById(R.id.itemview_question_category);
		checkBtn = findViewById(R.id.shi_fou_gong_kai, ToggleButton.class);
		
		// Same layout id as ll_cuoshi, so both fields refer to one container.
		mLlCuoshi = (LinearLayout) findViewById(R.id.ll_cuoshi);
		init();
		setNavTitle("创建解答意见");
		// The file text is turned into a list by stripping brackets, splitting on commas and
		// removing quotes: ["A","B"] becomes "A","B", then "A" and "B", then A and B. A name that
		// contains a comma is split in two.
		String medicinal=CommonUtility.getStringToBean(new Object(), "Medicinal.txt", getContext());
		medicinal=medicinal.replace("[", "");
		medicinal=medicinal.replace("]", "");
		String[] medicinals=medicinal.split(",");
		for (String string : medicinals) {
			mMedicinal.add(string.replace("\"", ""));
		}
		adapter= new ArrayAdapter<String>(this,R.layout.item_filter,mMedicinal);
		edit_yongyao.setAdapter(adapter);
		// Threshold 1 shows suggestions after a single character; the main field splits entries on
		// commas, while extra rows use SemicolonTokenizer(' ').
		edit_yongyao.setThreshold(1);
		edit_yongyao.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		String string1 = "解答意见(<font color='#c5506d'>必填</font>)";
        text_jieda_tip.setText(Html.fromHtml(string1));
		
        isBingli = getIntent().getBooleanExtra("identity_key_bingli", false);
        // Any missing key or wrong type throws and skips the rest of this block, leaving later
        // fields at their layout defaults; the listeners below are still attached because they sit
        // outside the try.
        try {
            root = new JSONObject(getIntent().getStringExtra("identity_key"));
            question = root.getJSONObject("Question");
            qid = question.getString("Qid");
            patient = root.getJSONObject("Patient_User");
            answer =  root.getJSONObject("Answer");
            text_question_name.setText(question.getString("Content"));
            // Sex 0 picks the first label and any other value the second; with Sex 1 and Age 30
            // the line starts as 女，30岁.
            StringBuilder sb = new StringBuilder(question.getInt("Sex") == 0 ? "男" : "女")
                    .append("，").append(question.getInt("Age")).append("岁");
            String nation = patient.getString("Nation");
            if (!CommonUtility.isNull(nation)) {
            }
            int mar = patient.getInt("Marital_Status");
            if (mar == 0) {
            }
            // Each non-empty history list is appended with a trailing 、 separator except family
            // history; with only MedicalHistory "A", otherInfo is "A、" and the line ends ，对A、.
            StringBuilder otherInfo = new StringBuilder();
            String bingshi = CommonUtility.convertJSONArray2String(question.getJSONArray("MedicalHistory"), "、");
            String guoMinShi = CommonUtility.convertJSONArray2String(question.getJSONArray("DrugAllergen"), "、");
            String puTongYaoWuGuoMin = CommonUtility.convertJSONArray2String(question.getJSONArray("Allergen"), "、");
            String jiaren = CommonUtility.convertJSONArray2String(question.getJSONArray("FamilyMedicalHistory"), "、");

            if (!CommonUtility.isNull(bingshi)) {
                otherInfo.append(bingshi).append("、");
            }
            if (!CommonUtility.isNull(guoMinShi)) {
                otherInfo.append(guoMinShi).append("、");
            }
            if (!CommonUtility.isNull(puTongYaoWuGuoMin)) {
                otherInfo.append(puTongYaoWuGuoMin).append("、");
            }
            if (!CommonUtility.isNull(jiaren)) {
                otherInfo.append(jiaren);
            }
            if (!CommonUtility.isNull(otherInfo)) {
                sb.append("，").append("对").append(otherInfo);
            }

            text_user_info.setText(sb);
            String string = "<font color='#777777'>请为您的患者创建一份解答意见，帮助他改善病情。填写完成后点击右上角</font><font color='#49d29d'>提交解答</font><font color='#777777'>。</font>";
            textDoctorTip.setText(Html.fromHtml(string));
            edit_patient_zhengzhunag_gaishu.setText(answer.getString("Malady"));
            // Symptom entries are joined with 、 into the category item's value.
            itemviewQuestionCategory.setTextValueValue(CommonUtility.convertJSONArray2String(answer.getJSONArray("Symptom"), "、"));
            if (!answer.getString("Disease_Inference").isEmpty()) {

            }
            edit_bingzhengtuiduan.setText(answer.getString("Disease_Inference"));
            // The first treatment fills the main drug and advice fields; each later one gets its
            // own inflated row, so n treatments yield n-1 rows.
            JSONArray treatments = answer.getJSONArray("Treatments");

            int len = treatments.length();
            
            if (!CommonUtility.isNull(treatments) && len > 0) {
                JSONObject treatment = treatments.getJSONObject(0);
                edit_yongyao.setText(treatment.getString("Drug"));
                edit_yizhu.setText(treatment.getString("Advice"));
                for (int i = 1; i < len; i++) {
                	treatment = treatments.getJSONObject(i);
                    if (CommonUtility.isNull(cuoshiView)) {
                        cuoshiView = new ArrayList<View>();
                    }
                    View v = LayoutInflater.from(activity).inflate(
							R.layout.item_cuoshi, null);
                	// Rows are appended after existing children so the container order matches the
                	// cuoshiView order.
                	int count=ll_cuoshi.getChildCount();
                	ll_cuoshi.addView(v,count);
					TextView text_cuoshi_num = (TextView) v
							.findViewById(R.id.text_cuoshi_num);
					count = count + 1;
					text_cuoshi_num.setText("措施" + count);
					MultiAutoCompleteTextView edit_yongyao = (MultiAutoCompleteTextView) v.findViewById(R.id.edit_yongyao);
					edit_yongyao.setAdapter(adapter);
					edit_yongyao.setThreshold(1);
					edit_yongyao.setTokenizer(new SemicolonTokenizer(' '));
					EditText edit_yizhu = (EditText) v.findViewById(R.id.edit_yizhu);
					Button btnDel = (Button) v.findViewById(R.id.btn_delete);
					// The delete button stores its row so the btn_delete branch of onClick can
					// remove that exact row from both the layout and cuoshiView.
					btnDel.setTag(v);
					edit_yongyao.setText(treatment.getString("Drug"));
					edit_yizhu.setText(treatment.getString("Advice"));
					cuoshiView.add(v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // While focused, the hint is moved into the view's tag and cleared; on blur it is restored
        // from the tag. This needs a non-null hint on first focus, and focus must be gained before
        // it is lost.
        edit_patient_zhengzhunag_gaishu
			.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    EditText textView = (EditText) v;
                    if (hasFocus) {
                        String temp = textView.getHint().toString();
                        textView.setTag(temp);
                        textView.setHint(null);
                    } else {
                        String temp = textView.getTag().toString();
                        textView.setHint(temp);
                    }
                }
            });
        CommonUtility.showKeyboard(edit_patient_zhengzhunag_gaishu);
        // Drafts live in a static map keyed by qid, so a later instance for the same question in
        // the same process finds what was typed earlier.
        ZhiliaofanganDraft draft = sDrafts.get(qid);
        if (draft == null) {
            draft = new ZhiliaofanganDraft();
            sDrafts.put(qid, draft);
        }
        // Drafts apply only to answers, not to medical records. A draft field that holds text
        // replaces the value just loaded from the answer JSON.
        if (!isBingli) {
        	//文本缓存
            if (!draft.cache_bingzheng_gaishu.isEmpty())
                edit_patient_zhengzhunag_gaishu.setText(draft.cache_bingzheng_gaishu);
            // Each watcher looks the draft up again and recreates it if absent, then stores the
            // field's full current text.
            edit_patient_zhengzhunag_gaishu.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_bingzheng_gaishu = s.toString();
                }
            });
            if (!draft.cache_yongyao.isEmpty())
                edit_yongyao.setText(draft.cache_yongyao);
            edit_yongyao.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_yongyao = s.toString();
                }
            });
            if (!draft.cache_yizhu.isEmpty())
                edit_yizhu.setText(draft.cache_yizhu);
            edit_yizhu.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_yizhu = s.toString();
                }
            });
            // The category item is also written by the symptom and template pickers; its watcher
            // captures those values as well.
            if (!draft.cache_questionCategory.isEmpty())
                itemviewQuestionCategory.setTextValueValue(draft.cache_questionCategory);
            itemviewQuestionCategory.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_questionCategory = s.toString();
                }
            });
            if (!draft.cache_bingzheng_gaishu.isEmpty()) {
                edit_bingzhengtuiduan.setText(draft.cache_bingzhengtuiduan);
            }
            // Stores the inference text under its own draft field, separate from the summary.
            edit_bingzhengtuiduan.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    ZhiliaofanganDraft draft = sDrafts.get(qid);
                    if (draft == null) {
                        draft = new ZhiliaofanganDraft();
                        sDrafts.put(qid, draft);
                    }
                    draft.cache_bingzhengtuiduan = s.toString();
                }
            });
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        // The persistent key is the user id concatenated with qid, for example uid 7 and qid 12
        // give "712"; onDestroy and cleanCacheZhiliaoData use the same key.
        String cacheKey = GlobalSettings.sUid+qid;

		// This runs after onCreate, so a saved summary replaces the draft or JSON value on the first
		// start only; a later start, such as the return from a picker, keeps what was typed since.
		// Because the watcher is already attached when not in record mode, the draft is updated too.
		if (!isRestored&&edit_patient_zhengzhunag_gaishu!=null&&GlobalSettings.getVer205ZhiliaoData(this, cacheKey)!=null){
			edit_patient_zhengzhunag_gaishu.setText(GlobalSettings.getVer205ZhiliaoData(this, cacheKey));
		}
		isRestored = true;
	}
	/**
	 * Dispatches on the clicked view's id: two pickers, preview, submit, row delete and row add.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.itemview_question_category) {
			// Both pickers use request code 0; onActivityResult tells them apart by the result
			// code they return.
			startActivityForResult(new Intent(activity, ZhengzhuangActivity.class), 0);
		} else if (id == R.id.itemview_choose_template) {
			Intent template = new Intent(activity, ChooseTemplateActivity.class);
			template.putExtra("identity_key", 0);

			startActivityForResult(template, 0);

		} else if (id == R.id.btn_save_zhiliaofangan) {
			String patientPatterns=CommonUtility.getText(edit_patient_zhengzhunag_gaishu);
			String yongyao=CommonUtility.getText(edit_yongyao);
			String yizhu=CommonUtility.getText(edit_yizhu);
			String questionCategory = itemviewQuestionCategory
					.getTextValueValue();
			String bingZhengTuiDuan=CommonUtility.getText(edit_bingzhengtuiduan);
			Intent tijiao = new Intent(activity, CreateZhiliaofanganActivity.class);
			String[] datas={patientPatterns, yongyao, yizhu, questionCategory, bingZhengTuiDuan};
			// Extra rows are sent separately as a String[n][2] of {drug, advice} pairs inside
			// TwoBeanVo, and only when cuoshiView exists.
			if (!CommonUtility.isNull(cuoshiView)) {
				int len = cuoshiView.size();
				String[][] cuoshi = new String[len][];
				for (int i = 0; i < len; i++) {
					View view2 = cuoshiView.get(i);
					MultiAutoCompleteTextView edit_yongyao = (MultiAutoCompleteTextView) view2
							.findViewById(R.id.edit_yongyao);
					// Re-setting the adapter and tokenizer here only reconfigures the row's field;
					// the text read below is unchanged.
					edit_yongyao.setAdapter(adapter);
					edit_yongyao.setThreshold(1);
					edit_yongyao
							.setTokenizer(new SemicolonTokenizer(' '));
					EditText edit_yizhu = (EditText) view2
							.findViewById(R.id.edit_yizhu);
					cuoshi[i] = new String[]{
							CommonUtility.getText(edit_yongyao),
							CommonUtility.getText(edit_yizhu)};
				}
				TwoBeanVo  vo = new TwoBeanVo();
				vo.datas =cuoshi;
				tijiao.putExtra("identity_key_1", vo);
			}

			tijiao.putExtra("identity_key", datas);
			this.startActivity(tijiao);
		} else if (id == R.id.txt_tijiao_jieda) {
			try {
				String bingzheng_gaishu = this.edit_patient_zhengzhunag_gaishu
						.getText().toString();
				if (CommonUtility.isNull(bingzheng_gaishu)) {

					CommonUtility.tip(activity, "请输入解答意见");
				} else {
					String yongyao=CommonUtility.getText(edit_yongyao);
					String yizhu=CommonUtility.getText(edit_yizhu);
					String questionCategory = itemviewQuestionCategory
							.getTextValueValue();
					String bingZhengTuiDuan=CommonUtility.getText(edit_bingzhengtuiduan);

                    // The request map carries the main measure as Drug_0/Advice_0, while answer is
                    // updated in parallel so the success broadcast carries the submitted values.
                    final HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("Malady", bingzheng_gaishu);
                    map.put("Disease_Inference", bingZhengTuiDuan);

                    map.put("Symptom", questionCategory);
                    map.put("Drug_0", yongyao);
                    map.put("Advice_0", yizhu);

                    answer.put("Malady", bingzheng_gaishu);
                    answer.put("Disease_Inference", bingZhengTuiDuan);
                    answer.put("Symptom", questionCategory);
                    // ts collects treatments in submission order: the main measure first, then
                    // each extra row.
                    JSONArray ts = new JSONArray();
                    JSONObject t = new JSONObject();
                    t.put("Drug", yongyao);
                    t.put("Advice", yizhu);
                    ts.put(t);

                    if (isBingli) {
                        map.put("api", "MR.Question.Set");
                    } else {
                        map.put("api", "Answer.Set");
                    }

                    // A checked toggle sends Is_Hide_Answer 0; unchecked sends 1.
                    if (checkBtn.isChecked()) {
						map.put("Is_Hide_Answer", 0);
					}else {
						map.put("Is_Hide_Answer", 1);
					}

					map.put("token", GlobalSettings.sToken);
                    try {
                        // qid is read again from the question, so a parse failure here keeps the
                        // value from onCreate.
                        this.qid = question.getString("Qid");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Record mode sends qId plus the question's Uid as mruid; answer mode sends
                    // Qid. Both are skipped if qid is empty.
                    if (!CommonUtility.isNull(qid)) {
                        if (isBingli) {
                            map.put("qId", qid);
                            try {
                                map.put("mruid", question.getString("Uid"));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            map.put("Qid", qid);
                        }
                    }

                    // TreatMentsCount counts the main measure plus each row; with two extra rows
                    // it is 3 and keys Drug_0 to Drug_2 are sent.
                    if (!CommonUtility.isNull(cuoshiView)) {
                        int len = cuoshiView.size();
						map.put("TreatMentsCount", len+1);
                        for (int i = 0; i < len; i++) {
                            View view2 = cuoshiView.get(i);
                            MultiAutoCompleteTextView edit_yongyao = (MultiAutoCompleteTextView) view2
                                    .findViewById(R.id.edit_yongyao);
                            edit_yongyao.setAdapter(adapter);
                            edit_yongyao.setThreshold(1);
                            edit_yongyao
                                    .setTokenizer(new SemicolonTokenizer(' '));
                            EditText edit_yizhu = (EditText) view2
                                    .findViewById(R.id.edit_yizhu);
                            map.put("Drug_"+(i+1), CommonUtility.getText(edit_yongyao));
                            map.put("Advice_"+(i+1), CommonUtility.getText(edit_yizhu));
                            JSONObject t1 = new JSONObject();
                            t1.put("Drug", edit_yongyao.getText().toString());
                            t1.put("Advice", edit_yizhu.getText().toString());
                            ts.put(t1);
                        }
                    }else {
						map.put("TreatMentsCount", 1);
					}
					answer.put("Treatments", ts);
                    // The handler callback runs once the request returns; a null response is
                    // ignored without any message.
                    RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", new RequestHandler(activity, new HandlerCallback() {
						@Override
						public void callback(Object jsonObject) {
							if (!CommonUtility.isNull(jsonObject)) {
								JSONObject res = (JSONObject) jsonObject;
								if (CommonUtility.response200(res)) {
									CommonUtility.toast(activity, "生成治疗方案成功");
									// Setting isCreate before finish keeps onDestroy from saving
									// the summary again, and the persisted copy is removed next.
									isCreate = true;
									cleanCacheZhiliaoData();
									if (!isBingli) {
										// In answer mode a second request marks the question with
										// Status 3; it passes no handler, so its result is not
										// checked.
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("api", "Question.Set");
										map.put("Status", 3);
										map.put("qid", qid);
										map.put("token",
												GlobalSettings.sToken);
										RequestTaskIntercept.requestIntercept(activity, "mf_test/handler.aspx", null, false, map);
									}
									// The same root, now carrying the updated Answer and Question
									// with Status 3, goes to two broadcast actions before the
									// success screen opens and this activity finishes.
									Intent data = new Intent(
											"com.mivatec.skin.commnet.receiver");
									try {
										question.put("Status", 3);
										root.put("Answer", answer);
										root.put("Question", question);
									} catch (Exception e) {
										e.printStackTrace();
									}
									data.putExtra("identity_key", root.toString());
									sendBroadcast(data);
									Intent data2 = new Intent(
											"com.mivatec.skin.chat_finish_fresh.receiver");
									data2.putExtra("identity_key", root.toString());
									sendBroadcast(data2);
									Intent intent = new Intent();
									intent.putExtra("identity_key", false);
									intent.putExtra("qid", qid);
									intent.setClass(
											ZhiliaofanganActivity.this,
											CreateQuestionSuccessfullyActivity.class);
									ZhiliaofanganActivity.this
											.startActivity(intent);
									finish();
								} else {
									// On failure the Res text is shown, or ResultMessage when Res
									// is empty; a missing key only logs the exception.
									try {
										String msg = res.getString("Res");
										if (msg.isEmpty()) {
											CommonUtility.toast(activity,
													res.getString("ResultMessage"));
										} else {
											msg = res.getString("Res");
											CommonUtility.toast(activity, msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}
						}
					}), map);

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}else if (id == R.id.btn_delete) {
			OAlert alert = new OAlert(this);
			alert.setOK("确认");
			alert.setCancel("取消");
			alert.setTitle("确认删除这个措施吗？");
			alert.show();
			alert.setListener(new OAlert.OAlertListener() {
				@Override
				public boolean onOK(OAlert alert) {
					// The row must leave both the layout and cuoshiView, because submission reads
					// only cuoshiView. Remaining rows are renumbered from 措施2; 措施1 is the main measure.
					View view2 = (View) view.getTag();
					ll_cuoshi.removeView(view2);
					cuoshiView.remove(view2);
					for (int i = 0; i < ll_cuoshi.getChildCount(); i++) {
						TextView num = (TextView) ll_cuoshi.getChildAt(i).findViewById(R.id.text_cuoshi_num);
						if (num != null) {
							num.setText("措施" + (i + 2));
						}
					}
					return false;
				}

				@Override
				public boolean onCancel(OAlert alert) {
					return false;
				}
			});
		}else if (id == R.id.ll_add_cuoshi) {
			createCuoshi();
		}
	}

    /**
     * Clears the persisted summary by storing null under the user-plus-qid key; it is called after
     * a successful submit.
     */
    protected void cleanCacheZhiliaoData() {
        String cacheKey = GlobalSettings.sUid+qid;
        if (GlobalSettings.getVer205ZhiliaoData(this, cacheKey)!=null){
            GlobalSettings.setVer205ZhiliaoData(this,cacheKey ,null);
        }

    }


    /**
     * Creates the list if needed, inflates a row wired to the shared adapter, appends it to both
     * the layout and cuoshiView, and returns it so callers can fill it. With no existing rows,
     * count goes 0 to 1 and the label reads 措施2.
     */
    private View createCuoshi(){
			if (CommonUtility.isNull(cuoshiView)) {
				cuoshiView = new ArrayList<View>();
			}
			View v = LayoutInflater.from(activity).inflate(
					R.layout.item_cuoshi, null);
			MultiAutoCompleteTextView mYao = (MultiAutoCompleteTextView) v
					.findViewById(R.id.edit_yongyao);
			mYao.setAdapter(adapter);
			mYao.setThreshold(1);
			mYao.setTokenizer(new SemicolonTokenizer(' '));
			int count = ll_cuoshi.getChildCount();
			ll_cuoshi.addView(v, count);
			TextView text_cuoshi_num = (TextView) v
					.findViewById(R.id.text_cuoshi_num);
			count = count + 1;
			text_cuoshi_num.setText("措施" + (count+1));
			Button btnDel = (Button) v.findViewById(R.id.btn_delete);
			btnDel.setTag(v);

			cuoshiView.add(v);
			return v;
    }

	/**
	 * Results are told apart by resultCode, not requestCode, and are ignored when data is null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!CommonUtility.isNull(data)) {
			String identity_key = data.getStringExtra("identity_key");
			switch (resultCode) {
			// The symptom picker's string replaces the category value directly, which its watcher
			// then copies into the draft.
			case Constant.ACTIVITY_CHOOSE_ZHENGZHUANG:
				itemviewQuestionCategory.setTextValueValue(identity_key);
				break;
			// A template replaces every field: its first treatment fills the main fields, all
			// existing rows are removed, and one new row is created per later treatment.
			case Constant.ACTIVITY_CHOOSE_TEMPLATE:
				try {
					JSONObject jsonObject = new JSONObject(identity_key);
					edit_patient_zhengzhunag_gaishu.setText(jsonObject.getString("Malady"));
					// Symptoms from a template are joined with no separator, unlike the 、 used in
					// onCreate.
					itemviewQuestionCategory.setTextValueValue(CommonUtility.convertJSONArray2String(jsonObject.getJSONArray("Symptom"), ""));
					edit_bingzhengtuiduan.setText(jsonObject.getString("Disease_Inference"));
					JSONArray jsonArray = jsonObject.getJSONArray("Treatments");
					JSONObject item = null ;
					if (jsonArray.length() > 0) {
						item = jsonArray.getJSONObject(0);
						edit_yongyao.setText(item.getString("Drug"));
						edit_yizhu.setText(item.getString("Advice"));

					}
					// The layout and cuoshiView are cleared together so createCuoshi renumbers
					// from an empty container.
					if (!CommonUtility.isNull(ll_cuoshi)) {
						ll_cuoshi.removeAllViews();
					}
					if (!CommonUtility.isNull(cuoshiView)) {
						cuoshiView.clear();
					}
					for (int i = 1;i < jsonArray.length();i++){
						item = jsonArray.getJSONObject(i);
						View v = createCuoshi();
						MultiAutoCompleteTextView mYao = (MultiAutoCompleteTextView) v
								.findViewById(R.id.edit_yongyao);
						EditText edit_yizhu = (EditText) v.findViewById(R.id.edit_yizhu);
						mYao.setText(item.getString("Drug"));
						edit_yizhu.setText(item.getString("Advice"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			}
		}

	}

	
	/**
	 * Process-wide drafts keyed by qid; the shown code only adds entries and never removes them,
	 * so a draft outlives its activity until the process ends.
	 */
	public static HashMap<String, ZhiliaofanganDraft> sDrafts = new HashMap<String, ZhiliaofanganDraft>();
	/**
	 * All fields start as empty strings, so the isEmpty checks in onCreate need no null test.
	 */
	public static class ZhiliaofanganDraft {
		public String cache_bingzheng_gaishu = "";
		public String cache_yongyao = "";
		public String cache_yizhu = "";
		public String cache_questionCategory = "";
        public String cache_bingzhengtuiduan = "";
	}

    /**
     * Unless submitted, a non-empty summary is persisted under the user-plus-qid key so onStart of
     * a later instance can restore it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isCreate && !edit_patient_zhengzhunag_gaishu.getText().toString().isEmpty()) {
            String cacheKey = GlobalSettings.sUid + qid;
            GlobalSettings.setVer205ZhiliaoData(this, cacheKey, edit_patient_zhengzhunag_gaishu.getText().toString());
        }
    }

    @Override
    public void onResume() { 
        super.onResume();
    }
    @Override
    public void onPause() { 
        super.onPause();
    }
    
}
