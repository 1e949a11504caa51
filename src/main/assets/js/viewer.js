/*
 * 문항 화면 스크립트 (the page ViewerHelper builds).
 * Keeps each question's answer, gives the whole of it to JSInterface.selAnswer(qType, qCode, groupId, answer)
 * on every change, and shows the marks Marker sends to <Type>.endQuestion(json).
 * An answer is one slot per item (GroupID 1..groupCount, or the single slot 0) joined by "||",
 * and inside a slot the parts (AnswerIndex order, or the order picked) joined by "^".
 */

var Viewer = {
	scale: 1,
	answers: {},	// qCode -> { groupId: [parts] }
	done: {}		// qCode -> marked, no more changes
};

// JSInterface 호출 (a Java bridge method is called on its object, not through apply)
Viewer.call = function (name, a) {
	var js = window.JSInterface;
	if (!js || !js[name]) {
		return;
	}
	switch (a.length) {
		case 0: js[name](); break;
		case 1: js[name](a[0]); break;
		case 2: js[name](a[0], a[1]); break;
		case 3: js[name](a[0], a[1], a[2]); break;
		default: js[name](a[0], a[1], a[2], a[3]); break;
	}
};

// Java URLEncoder 값 풀기: "+" is a space; text that is not percent-encoded stays as it is
Viewer.decode = function (s) {
	s = String(s == null ? '' : s).replace(/\+/g, ' ');
	try {
		return decodeURIComponent(s);
	} catch (e) {
		return s;
	}
};

Viewer.isNumber = function (s) {
	s = String(s).replace(/^\s+|\s+$/g, '');
	return s !== '' && isFinite(Number(s));
};

// the handlers get qCode unquoted (a number), so the question block gives the exact string
Viewer.question = function (qCode) {
	var list = document.querySelectorAll('.question');
	for (var i = 0; i < list.length; i++) {
		var code = list[i].getAttribute('qcode');
		if (code === String(qCode) || Number(code) === Number(qCode)) {
			return list[i];
		}
	}
	return null;
};

Viewer.code = function (qCode) {
	var q = Viewer.question(qCode);
	return q ? q.getAttribute('qcode') : String(qCode);
};

Viewer.slotId = function (q, groupId) {
	return parseInt(q.getAttribute('groupcount'), 10) > 1 ? String(groupId) : '0';
};

// the key's parts for one slot
Viewer.keyParts = function (answer, groupCount, groupId) {
	var slots = String(answer).split('||');
	var k = parseInt(groupCount, 10) > 1 ? parseInt(groupId, 10) - 1 : 0;
	return (slots[k] || slots[0] || '').split('^');
};

Viewer.parts = function (code, slot) {
	var slots = Viewer.answers[code] || (Viewer.answers[code] = {});
	return slots[slot] || (slots[slot] = []);
};

// set the parts of one slot and give the whole answer to Java
Viewer.setParts = function (qCode, groupId, parts, send) {
	var q = Viewer.question(qCode);
	if (!q) {
		return;
	}
	var code = q.getAttribute('qcode');
	var slots = Viewer.answers[code] || (Viewer.answers[code] = {});
	slots[Viewer.slotId(q, groupId)] = parts;
	if (send !== false) {
		Viewer.call('selAnswer', [q.getAttribute('qtype'), code, String(groupId), Viewer.compose(q)]);
	}
};

// one part of a key of several: every part is sent, a blank one too ("big^"), so a half-filled answer is not whole
Viewer.setPart = function (qCode, groupId, index, value, answer) {
	var q = Viewer.question(qCode);
	if (!q) {
		return;
	}
	var parts = Viewer.parts(q.getAttribute('qcode'), Viewer.slotId(q, groupId)).slice(0);
	parts.length = Math.max(parts.length, Viewer.keyParts(answer, q.getAttribute('groupcount'), groupId).length);
	parts[index] = value;
	Viewer.setParts(qCode, groupId, parts);
};

Viewer.compose = function (q) {
	var slots = Viewer.answers[q.getAttribute('qcode')] || {};
	var groupCount = parseInt(q.getAttribute('groupcount'), 10);
	var join = function (parts) {
		var out = [];
		for (var i = 0; i < (parts || []).length; i++) {
			out.push(parts[i] == null ? '' : parts[i]);
		}
		return out.join('^');
	};
	if (!(groupCount > 1)) {
		return join(slots['0']);
	}
	var all = [];
	for (var g = 1; g <= groupCount; g++) {
		all.push(join(slots[String(g)]));
	}
	return all.join('||');
};

Viewer.show = function (id, on) {
	var el = document.getElementById(id);
	if (el) {
		el.style.display = on ? 'block' : 'none';
	}
};

// 고른 보기 표시: check<qCode><groupId><value>
Viewer.showChecks = function (code, groupId, parts) {
	var list = document.getElementsByClassName('check' + code + groupId);
	for (var i = 0; i < list.length; i++) {
		list[i].style.display = 'none';
	}
	for (var j = 0; j < parts.length; j++) {
		Viewer.show('check' + code + groupId + parts[j], true);
	}
};

Viewer.offset = function (el, root) {
	var x = el.offsetWidth / 2, y = el.offsetHeight / 2;
	while (el && el !== root) {
		x += el.offsetLeft;
		y += el.offsetTop;
		el = el.offsetParent;
	}
	return { x: x, y: y };
};

// Java 가 부른다: WebView 크기에 맞춰 800 px 화면을 늘리고, 끌기를 묶고, 준비를 알린다
function SetupViewer(w, h, density) {
	if (w > 0) {
		Viewer.scale = w / (density > 0 ? density : 1) / 800;
		document.body.style.zoom = Viewer.scale;
	}
	if (!Viewer.bound) {
		Viewer.bound = true;
		DragDrop.bind();
		Line.bind();
		Input.bind();
	}
	Viewer.call('onPageReady', []);
}

/* 선택형 (QType 1) */
var Selection = {
	selectExample: function (qType, qCode, value, groupCnt, groupId, qOrder, answer) {
		var code = Viewer.code(qCode);
		var q = Viewer.question(qCode);
		if (!q || Viewer.done[code]) {
			return;
		}
		value = Viewer.decode(value);
		var need = Viewer.keyParts(answer, groupCnt, groupId).length;
		var parts = Viewer.parts(code, Viewer.slotId(q, groupId)).slice(0);
		var at = parts.indexOf(value);
		if (need <= 1) {
			parts = [value];
		} else if (at >= 0) {
			parts.splice(at, 1);
		} else if (parts.length < need) {
			parts.push(value);
		}
		Viewer.showChecks(code, groupId, parts);
		Viewer.setParts(qCode, groupId, parts);
	},
	restore: function (code, groupId, parts) {
		Viewer.showChecks(code, groupId, parts);
		Viewer.setParts(code, groupId, parts, false);
	}
};

/* OX, TF, Yes/No (QType 2) */
var Truth = {
	selectTruth: function (qType, qCode, text, groupCount, groupId, answer) {
		var code = Viewer.code(qCode);
		if (Viewer.done[code]) {
			return;
		}
		Viewer.showChecks(code, groupId, [text]);
		Viewer.setParts(qCode, groupId, [text]);
	},
	restore: function (code, groupId, parts) {
		Viewer.showChecks(code, groupId, parts);
		Viewer.setParts(code, groupId, parts, false);
	}
};

/* 끌어놓기 (QType 3): .drag-drop 을 끌어 p.dropzone 에 놓는다 */
var DragDrop = {
	bind: function () {
		var list = document.querySelectorAll('.drag-drop');
		for (var i = 0; i < list.length; i++) {
			list[i].addEventListener('pointerdown', DragDrop.down);
		}
		document.addEventListener('pointermove', DragDrop.move);
		document.addEventListener('pointerup', DragDrop.up);
		document.addEventListener('pointercancel', DragDrop.up);
	},
	down: function (e) {
		DragDrop.src = this;
		DragDrop.x = e.clientX;
		DragDrop.y = e.clientY;
		this.className += ' dragging';
		e.preventDefault();
	},
	zoneAt: function (e) {
		var el = document.elementFromPoint(e.clientX, e.clientY);
		while (el && !(el.classList && el.classList.contains('dropzone'))) {
			el = el.parentNode;
		}
		return el;
	},
	move: function (e) {
		var src = DragDrop.src;
		if (!src) {
			return;
		}
		src.style.transform = 'translate(' + (e.clientX - DragDrop.x) / Viewer.scale + 'px,' + (e.clientY - DragDrop.y) / Viewer.scale + 'px)';
		var zone = DragDrop.zoneAt(e);
		if (DragDrop.over && DragDrop.over !== zone) {
			DragDrop.over.classList.remove('drop-over');
		}
		if (zone) {
			zone.classList.add('drop-over');
		}
		DragDrop.over = zone;
	},
	up: function (e) {
		var src = DragDrop.src;
		if (!src) {
			return;
		}
		DragDrop.src = null;
		var zone = e.type === 'pointerup' ? DragDrop.zoneAt(e) : null;
		src.style.transform = '';
		src.classList.remove('dragging');
		if (DragDrop.over) {
			DragDrop.over.classList.remove('drop-over');
		}
		if (zone) {
			DragDrop.drop(src, zone);
		}
	},
	content: function (src) {
		return src.querySelector('[selnum]') || src;
	},
	// the value is the source's selnum when the key is a number, else its text
	valueOf: function (content, zone) {
		var key = String(zone.getAttribute('answer')).split('||')[0].split('^')[0];
		return Viewer.isNumber(key) ? content.getAttribute('selnum') : content.textContent.replace(/^\s+|\s+$/g, '');
	},
	fill: function (zone, content) {
		zone.innerHTML = '';
		if (content.tagName === 'IMG') {
			var img = content.cloneNode(false);
			img.removeAttribute('id');
			zone.appendChild(img);
		} else {
			zone.textContent = content.textContent;
		}
	},
	drop: function (src, zone) {
		var code = Viewer.code(zone.getAttribute('qcode'));
		if (Viewer.done[code]) {
			return;
		}
		var content = DragDrop.content(src);
		DragDrop.fill(zone, content);
		var index = Math.max(1, parseInt(zone.getAttribute('answerindex'), 10) || 1) - 1;
		Viewer.setPart(code, zone.getAttribute('groupid'), index, DragDrop.valueOf(content, zone), zone.getAttribute('answer'));
	},
	restore: function (code, groupId, parts) {
		var zones = document.querySelectorAll('.dropzone[qcode="' + code + '"]');
		var sources = document.querySelectorAll('.drag-drop [selnum]');
		for (var i = 0; i < zones.length; i++) {
			var zone = zones[i];
			var q = Viewer.question(code);
			if (Viewer.slotId(q, zone.getAttribute('groupid')) !== Viewer.slotId(q, groupId)) {
				continue;
			}
			var want = parts[Math.max(1, parseInt(zone.getAttribute('answerindex'), 10) || 1) - 1];
			for (var j = 0; want && j < sources.length; j++) {
				if (DragDrop.valueOf(sources[j], zone) === want) {
					DragDrop.fill(zone, sources[j]);
					break;
				}
			}
		}
		Viewer.setParts(code, groupId, parts, false);
	}
};

/* 선잇기 (QType 4): 시작점(lineDot/lineDrag)을 누르고 끝점(selection-dot)을 누른다 */
var Line = {
	// 끝점이 onclick 을 갖지 않는 보기(PlainText)도 누를 수 있게 한다
	bind: function () {
		var list = document.querySelectorAll('.draw-line');
		for (var i = 0; i < list.length; i++) {
			list[i].addEventListener('click', function () {
				Line.endTouch(this);
			});
		}
	},
	startTouch: function (el, e) {
		if (Line.start) {
			Line.start.classList.remove('line-start');
		}
		Line.start = el;
		el.classList.add('line-start');
	},
	endTouch: function (el, e) {
		var start = Line.start;
		var dot = el.classList.contains('selection-dot') ? el : el.querySelector('.selection-dot');
		if (!start || !dot) {
			return;
		}
		Line.start = null;
		start.classList.remove('line-start');
		var code = Viewer.code(start.getAttribute('qcode'));
		if (Viewer.done[code]) {
			return;
		}
		var groupId = start.getAttribute('groupid');
		Line.draw(code, groupId, dot);
		Viewer.setParts(code, groupId, [Line.valueOf(dot)]);
	},
	valueOf: function (dot) {
		var key = String(dot.getAttribute('answer')).split('||')[0].split('^')[0];
		return Viewer.isNumber(key) ? dot.getAttribute('selnum') : Viewer.decode(dot.getAttribute('seltext'));
	},
	draw: function (code, groupId, dot) {
		var q = Viewer.question(code);
		var start = document.getElementById('lineDot-' + code + '-' + groupId);
		if (!q || !start) {
			return;
		}
		var ns = 'http://www.w3.org/2000/svg';
		var svg = q.querySelector('svg.lines');
		if (!svg) {
			svg = document.createElementNS(ns, 'svg');
			svg.setAttribute('class', 'lines');
			q.appendChild(svg);
		}
		var id = 'line-' + code + '-' + groupId;
		var line = document.getElementById(id) || svg.appendChild(document.createElementNS(ns, 'line'));
		var a = Viewer.offset(start, q), b = Viewer.offset(dot, q);
		line.setAttribute('id', id);
		line.setAttribute('x1', a.x);
		line.setAttribute('y1', a.y);
		line.setAttribute('x2', b.x);
		line.setAttribute('y2', b.y);
	},
	restore: function (code, groupId, parts) {
		var dots = document.querySelectorAll('.selection-dot[qcode="' + code + '"]');
		for (var i = 0; parts[0] && i < dots.length; i++) {
			if (Line.valueOf(dots[i]) === parts[0]) {
				Line.draw(code, groupId, dots[i]);
				break;
			}
		}
		Viewer.setParts(code, groupId, parts, false);
	}
};

/* 입력형 (QType 5, 7) */
var Input = {
	// an IME may not send keyup for every change, so input events run the same handler
	bind: function () {
		var list = document.querySelectorAll('.inputbox');
		for (var i = 0; i < list.length; i++) {
			list[i].addEventListener('input', function () {
				if (this.onkeyup) {
					this.onkeyup();
				}
			});
		}
	},
	inputAnswer: function (qCode, groupId, objSeq, answerIndex, answer, value) {
		var code = Viewer.code(qCode);
		if (Viewer.done[code]) {
			return;
		}
		Viewer.setPart(code, groupId, Math.max(1, parseInt(answerIndex, 10) || 1) - 1, value, Viewer.decode(answer));
	},
	moveOffset: function (qCode, groupId, el, answer) {
		el.focus();
	},
	restore: function (code, groupId, parts) {
		for (var i = 0; i < parts.length; i++) {
			var input = document.getElementById('inputbox-' + code + '-' + groupId + '-' + (i + 1));
			if (input) {
				input.value = parts[i];
			}
		}
		Viewer.setParts(code, groupId, parts, false);
	}
};

/* 순서 바꾸기 (QType 6): 두 보기를 차례로 누르면 자리를 바꾼다; the answer is the selNums in place order */
var Exchange = {
	items: function (code, groupId) {
		var list = document.querySelectorAll('.exchange');
		var out = [];
		for (var i = 0; i < list.length; i++) {
			if (list[i].id.indexOf('plaintext-' + code + '-' + groupId + '-') === 0) {
				out.push(list[i]);
			}
		}
		out.sort(function (a, b) {
			return parseInt(a.getAttribute('objseq'), 10) - parseInt(b.getAttribute('objseq'), 10);
		});
		return out;
	},
	content: function (el) {
		return el.querySelector('[id^="content-"]') || el;
	},
	// 정답 글자 자리: answer-<qCode>-<groupId>-<ObjSeq> of the j-th place
	answerId: function (code, groupId, j) {
		var item = Exchange.items(code, groupId)[j];
		return item ? 'answer-' + code + '-' + groupId + '-' + item.getAttribute('objseq') : '';
	},
	swap: function (a, b) {
		var ca = Exchange.content(a), cb = Exchange.content(b);
		var html = ca.innerHTML, num = a.getAttribute('selnum');
		ca.innerHTML = cb.innerHTML;
		cb.innerHTML = html;
		a.setAttribute('selnum', b.getAttribute('selnum'));
		b.setAttribute('selnum', num);
	},
	exchangeExample: function (id, qCode, groupId, answer, selNum) {
		var code = Viewer.code(qCode);
		var el = document.getElementById(id);
		if (Viewer.done[code] || !el) {
			return;
		}
		var first = Exchange.first;
		if (!first) {
			Exchange.first = el;
			el.classList.add('selected');
			return;
		}
		Exchange.first = null;
		first.classList.remove('selected');
		if (first === el) {
			return;
		}
		Exchange.swap(first, el);
		var items = Exchange.items(code, String(groupId)), parts = [];
		for (var i = 0; i < items.length; i++) {
			parts.push(items[i].getAttribute('selnum'));
		}
		Viewer.setParts(code, groupId, parts);
	},
	restore: function (code, groupId, parts) {
		var items = Exchange.items(code, groupId);
		for (var i = 0; i < items.length && i < parts.length; i++) {
			for (var j = i + 1; j < items.length; j++) {
				if (items[j].getAttribute('selnum') === parts[i]) {
					Exchange.swap(items[i], items[j]);
					break;
				}
			}
		}
		Viewer.setParts(code, groupId, parts, false);
	}
};

/*
 * 채점 표시 (Marker.markingAnswer → <Type>.endQuestion('<json>')): restores the answer shown; unless the test is
 * still running (isTesting) also shows markOk/markNo, the key's correct marks, typed keys and the explanation.
 * Then always JSInterface.markingCheck(!isTesting), so Marker goes on to the next question.
 */
var Marking = {
	end: function (kind, str) {
		var json = null;
		try {
			json = JSON.parse(str);
		} catch (e) {
			json = null;
		}
		var testing = !!(json && json.isTesting);
		if (json) {
			try {
				Marking.show(kind, json, testing);
			} catch (e2) {
				Viewer.call('Log', [String(e2)]);
			}
		}
		Viewer.call('markingCheck', [!testing]);
	},
	show: function (kind, json, testing) {
		var code = Viewer.code(json.qCode);
		var groupCount = parseInt(json.groupCount, 10);
		var keys = Viewer.decode(json.answer).split('||');
		var sels = Viewer.decode(json.selAnswer).split('||');
		var marks = String(json.marking).split('||');
		for (var k = 0; k < keys.length; k++) {
			var groupId = groupCount > 1 ? String(k + 1) : '0';
			var sel = (sels[k] || '').split('^');
			for (var i = 0; i < sel.length; i++) {
				sel[i] = sel[i].replace(/^\s+|\s+$/g, '');
			}
			if (sel.length === 1 && sel[0] === '') {
				sel = [];
			}
			kind.restore(code, groupId, sel);
			if (testing) {
				continue;
			}
			var right = marks[k] === 'R';
			Viewer.show('markOk' + code + groupId, right);
			Viewer.show('markNo' + code + groupId, !right);
			var key = keys[k].split('^');
			for (var j = 0; j < key.length; j++) {
				var part = key[j].replace(/^\s+|\s+$/g, '');
				Viewer.show('correct' + code + groupId + part, true);
				var typed = document.getElementById(kind.answerId ? kind.answerId(code, groupId, j) : 'answer-' + code + '-' + groupId + '-' + (j + 1));
				if (typed && !right) {
					typed.textContent = part;
					typed.style.display = 'block';
				}
			}
		}
		if (!testing) {
			Viewer.done[code] = true;
			var q = Viewer.question(code);
			var explains = q ? q.querySelectorAll('.explain') : [];
			for (var x = 0; x < explains.length; x++) {
				explains[x].style.visibility = 'visible';
			}
			var inputs = q ? q.querySelectorAll('.inputbox') : [];
			for (var y = 0; y < inputs.length; y++) {
				inputs[y].disabled = true;
			}
		}
	}
};

Selection.endQuestion = function (str) { Marking.end(Selection, str); };
Truth.endQuestion = function (str) { Marking.end(Truth, str); };
DragDrop.endQuestion = function (str) { Marking.end(DragDrop, str); };
Line.endQuestion = function (str) { Marking.end(Line, str); };
Input.endQuestion = function (str) { Marking.end(Input, str); };
Exchange.endQuestion = function (str) { Marking.end(Exchange, str); };

/*
 * 소리: <p class="sound_button" onclick=onSoundClick(...)> holds <audio class="sound…"> with <embed src> parts,
 * played one after another. A part that is a plain path (the downloaded file) is opened as file:// as Img writes it.
 * Once play() has started, Java hears soundPlaying(true) and addPlayInfo(qCode, groupId, objSeq, count); soundPlaying(false) at the end.
 */
var audioPlayer = {
	sounds: [],
	counts: {},
	current: null,
	button: null,
	Play: function (button, atk, qCode, groupId, objSeq) {
		var audio = button.querySelector('audio');
		if (!audio) {
			return;
		}
		var embeds = audio.getElementsByTagName('embed');
		var srcs = [];
		for (var i = 0; i < embeds.length; i++) {
			var src = embeds[i].getAttribute('src');
			srcs.push(src.charAt(0) === '/' ? 'file://' + src : src);
		}
		if (srcs.length === 0) {
			return;
		}
		var at = 0;
		audio.onended = function () {
			at++;
			if (at < srcs.length) {
				audio.src = srcs[at];
				audio.play();
			} else {
				audioPlayer.Stop();
			}
		};
		audioPlayer.current = audio;
		audioPlayer.button = button;
		button.classList.add('playing');
		audio.src = srcs[0];
		Promise.resolve(audio.play()).then(function () {
			audioPlayer.counts[atk] = (audioPlayer.counts[atk] || 0) + 1;
			Viewer.call('soundPlaying', [true]);
			Viewer.call('addPlayInfo', [Viewer.code(qCode), String(groupId), String(objSeq), audioPlayer.counts[atk]]);
		}, function () {
			audioPlayer.Stop();
		});
	},
	Stop: function () {
		var audio = audioPlayer.current;
		if (!audio) {
			return;
		}
		audioPlayer.current = null;
		audio.onended = null;
		audio.pause();
		audioPlayer.button.classList.remove('playing');
		Viewer.call('soundPlaying', [false]);
	}
};

function onSoundClick(el, e, atk, selNum, qCode, groupId, objSeq) {
	var playing = audioPlayer.current && audioPlayer.button === el;
	audioPlayer.Stop();
	if (!playing) {
		audioPlayer.Play(el, atk, qCode, groupId, objSeq);
	}
}

// 본문을 읽는 동안 소리 객체마다 불린다
function soundStorage(qCode, groupId, objSeq) {
	audioPlayer.sounds.push({ qCode: qCode, groupId: groupId, objSeq: objSeq });
}
