/*
 * NEAT 말하기/쓰기 페이지 공통 스크립트 (ES5, 라이브러리 없음).
 * 앱과 주고받는 순서: onload → JSInterface.start() → neatStart(isReview) → JSInterface.getHtmlData()
 * → getHtmlData(data) → JSInterface.openPopup('Help', true) → GetHtmlFromJSON() → 그리기
 * → JSInterface.neatDrawingDone(html) → SetupViewer() (제한 시간 시작).
 * 각 페이지는 Page.draw(data, box), Page.lock(locked), Page.timeout(), popOpen(name)을 정한다.
 */
var Neat = { data: null, isReview: false, locked: false, drawn: false, time: 0, timerId: null, playBtn: null };

window.onload = function () {
	JSInterface.start();
};

function neatStart(isReview) {
	Neat.isReview = (isReview === true || isReview === 'true');
	JSInterface.getHtmlData();
}

function getHtmlData(data) {
	Neat.data = data;
	Neat.time = parseInt(data.limitTime, 10) || 0;
	JSInterface.openPopup('Help', true);
}

function GetHtmlFromJSON() {
	if (Neat.drawn || !Neat.data) return;
	Neat.drawn = true;
	var box = document.getElementById('question');
	var list = Neat.data.questionObjectList || [];
	var bottom = 0;
	for (var i = 0; i < list.length; i++) {
		var o = list[i];
		var el = Page.drawObject(o, i) || drawObject(o);
		if (!el) continue;
		el.className += ' obj' + (o.borderWidth > 0 ? ' bordered' : '');
		el.style.left = (parseInt(o.xpos, 10) || 0) + 'px';
		el.style.top = (parseInt(o.ypos, 10) || 0) + 'px';
		el.style.width = (parseInt(o.width, 10) || 0) + 'px';
		el.style.minHeight = (parseInt(o.height, 10) || 0) + 'px';
		box.appendChild(el);
		bottom = Math.max(bottom, (parseInt(o.ypos, 10) || 0) + (parseInt(o.height, 10) || 0));
	}
	box.style.height = (bottom + 10) + 'px';
	Page.draw(Neat.data, document.getElementById('answerBox'));
	JSInterface.neatDrawingDone(document.documentElement.outerHTML);
}

/* 문제 조각 하나: 글(text)에 소리면 듣기 버튼, 그림이면 img를 붙인다 */
function drawObject(o) {
	var path = o.resourcePath || '';
	var el = document.createElement('div');
	if (o.text) el.innerHTML = o.text + ' ';
	if (/\.mp3$/i.test(path)) {
		el.appendChild(playButton('듣기', path, false));
	} else if (/\.(png|jpe?g|gif)$/i.test(path)) {
		var img = document.createElement('img');
		img.src = path.charAt(0) === '/' ? 'file://' + path : path;
		el.appendChild(img);
	} else if (!o.text) {
		return null;
	}
	return el;
}

/* 앱이 그리기를 받은 뒤 부른다: 복습이 아니면 제한 시간을 센다 */
function SetupViewer() {
	if (Neat.isReview || Neat.timerId) return;
	Neat.timerId = setInterval(function () {
		if (Neat.locked || Neat.time <= 0) return;
		Neat.time--;
		if (Neat.time === 0) {
			clearInterval(Neat.timerId);
			Page.timeout();
		}
	}, 1000);
}

function setTimer(sec) {
	Neat.time = parseInt(sec, 10) || 0;
}

function isLock(locked) {
	Neat.locked = (locked === true || locked === 'true');
	Page.lock(Neat.locked);
}

/* 문제 소리 재생 상태 ('true'|'false') */
function isPlaying(state) {
	var on = (state === true || state === 'true'), b = Neat.playBtn;
	if (b) {
		b.innerHTML = on ? '멈춤' : b.getAttribute('data-label');
		b.className = on ? 'on' : '';
		if (!on) Neat.playBtn = null;
	}
	Page.playing(on);
}

/* 소리 버튼: 누르면 JSInterface.soundPlay(path, mode), 재생 중에 누르면 soundStop() */
function playButton(label, path, mode) {
	var b = document.createElement('button');
	b.innerHTML = label;
	b.setAttribute('data-label', label);
	b.onclick = function () {
		if (Neat.playBtn === b) { JSInterface.soundStop(); return; }
		if (Neat.playBtn) isPlaying('false');
		Neat.playBtn = b;
		JSInterface.soundPlay(path, mode);
	};
	return b;
}

/* 복습 때 내 답 재생 상태 ('true'|'false') */
function isReviewPlaying(state) {
	Page.reviewPlaying(state === true || state === 'true');
}
